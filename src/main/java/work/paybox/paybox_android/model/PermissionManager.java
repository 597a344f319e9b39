/*
 * Holds the signed-in user's role and a bit mask of menu permissions in static state. setUserRole
 * rebuilds the mask from scratch, the allow methods each test one bit, and clear drops every bit.
 */
package work.paybox.paybox_android.model;

/**
 * Manages permission control.
 */
public class PermissionManager {
    private static String _role = "";
    /**
     * 31 sets all five menu bits (1+2+4+8+16), so every check passes before any role is set.
     */
    private static int _perm = 31;

    private static final int MENU_DASHBOARD = 1;
    private static final int MENU_MENU = 2;
    private static final int MENU_OTP = 4;
    private static final int MENU_CASH_COUNT = 8;
    private static final int MENU_PROFILE = 16;

    public static void setUserRole(String role) {
        _role = role;
        // OTP is granted to every role, and an unmatched role keeps only that bit (4). Manager
        // gets 4|1|2 = 7 and Admin all five bits, 31. Role names match case-sensitively, and a
        // null role throws at the switch.
        _perm = PermissionManager.MENU_OTP;
        switch (_role) {
            case "Cashier":
                _perm |= PermissionManager.MENU_DASHBOARD;
                break;
            case "Manager":
                _perm |= PermissionManager.MENU_DASHBOARD;
                _perm |= PermissionManager.MENU_MENU;
                break;
            case "Admin":
                _perm |= PermissionManager.MENU_DASHBOARD;
                _perm |= PermissionManager.MENU_MENU;
                _perm |= PermissionManager.MENU_CASH_COUNT;
                _perm |= PermissionManager.MENU_PROFILE;
                break;
        }
    }

    public static Boolean allowDashboard() {
        return (_perm & PermissionManager.MENU_DASHBOARD) != 0;
    }

    public static Boolean allowMenu() {
        return (_perm & PermissionManager.MENU_MENU) != 0;
    }

    public static Boolean allowOTP() {
        return (_perm & PermissionManager.MENU_OTP) != 0;
    }

    public static Boolean allowCashCount() {
        return (_perm & PermissionManager.MENU_CASH_COUNT) != 0;
    }

    public static Boolean allowProfile() {
        return (_perm & PermissionManager.MENU_PROFILE) != 0;
    }

    /**
     * Clears the user role and reset permission.
     */
    public static void clear() {
        _role = "";
        _perm = 0;
    }
}
