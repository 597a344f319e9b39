/*
 * Shows closed shifts for one vending machine in a list whose content follows the selected
 * bottom-navigation tab, and opens a counting screen for a tapped shift. reload starts a
 * GetShiftJsonData request with the current endpoint, the vending data's picture URL and id, and
 * the mode. onVendingDataAvailable then hides the spinner and hands the result to the adapter.
 * Vending data may arrive before or after the view exists: isCreated decides whether
 * setVendingData reloads at once, and onResume reloads each time the fragment returns.
 */
package work.paybox.paybox_android;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import work.paybox.paybox_android.Listener.RecyclerItemClickListener;
import work.paybox.paybox_android.adapter.ShiftPerVendingAdapterJava;
import work.paybox.paybox_android.api.GetRawData;
import work.paybox.paybox_android.api.GetShiftJsonData;
import work.paybox.paybox_android.model.ShiftPerVending;
import work.paybox.paybox_android.model.VendingData;

public class CashUpFragment_Java extends Fragment implements GetShiftJsonData.OnVendingDataAvailable,
        RecyclerItemClickListener.OnRecyclerClickListener,
        BottomNavigationView.OnNavigationItemSelectedListener{
    private static final String TAG = "CashUpFragment_Java";
    private GetShiftJsonData getShiftJsonData;
    private ShiftPerVendingAdapterJava mShiftPerVendingAdapterJava;
    /**
     * Endpoint path for the next request; starts on the pending list and is changed only by the
     * tab handler.
     */
    private String currentAPI = "/shift/closed/list";
    /**
     * Set at the end of onViewCreated; reload touches loader, which exists only from then on.
     */
    private Boolean isCreated = false;
    private VendingData mVendingData;
    private ProgressBar loader;
    private BottomNavigationView mBottomNavigationItemView;

    /**
     * Intent extra key under which the tapped shift is passed to CashUpCountingActivity.
     */
    public static String VENDOR_TRANSFER = "vendor_transfer";
    public static String SHIFT_DEFAULT_MODE = "default";
    public static String SHIFT_CONFIRM_MODE = "confirm";
    public static String SHIFT_INVALIDE_MODE = "invalid";

    /**
     * Sent with every request and copied to the adapter on tab changes; starts as default to match
     * the pending endpoint.
     */
    private String mode = SHIFT_DEFAULT_MODE;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cashup_java, container, false);
        return view;
    }

    /**
     * Before the view exists the data is only stored; the first onResume then loads with it.
     */
    public void setVendingData(VendingData vendingData){
        this.mVendingData = vendingData;
        if(isCreated) {
            reload();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.cashupRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this,getContext(),recyclerView));
        // Adapter starts with an empty list, so nothing is shown until the first response arrives.
        mShiftPerVendingAdapterJava = new ShiftPerVendingAdapterJava(new ArrayList<>(),getContext());
        recyclerView.setAdapter(mShiftPerVendingAdapterJava);

        loader =view.findViewById(R.id.cashupProgressBar);
        mBottomNavigationItemView = view.findViewById(R.id.bottomNavigationView);
        mBottomNavigationItemView.setOnNavigationItemSelectedListener(this);
        isCreated = true;
    }

    /**
     * Each call builds a new task object; with no vending data set, picture URL and id are sent as
     * empty strings.
     */
    public void reload(){
        getShiftJsonData = new GetShiftJsonData(this);
        loader.setVisibility(View.VISIBLE);
        getShiftJsonData.execute(currentAPI,
                mVendingData!=null?mVendingData.getPicture_url():"",
                mVendingData!=null?mVendingData.getId():"",
                mode);
    }

    @Override
    public void onVendingDataAvailable(List<ShiftPerVending> vendings, GetRawData.DownloadStatus status) {
        // The spinner hides whatever the status; on failure the adapter keeps whatever rows it
        // already had.
        loader.setVisibility(View.INVISIBLE);
        if(status == GetRawData.DownloadStatus.OK){
            mShiftPerVendingAdapterJava.reloadData(vendings);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        ShiftPerVending shiftPerVending = mShiftPerVendingAdapterJava.getVendingAt(position);
        if(shiftPerVending.getMode() == SHIFT_CONFIRM_MODE){
            if(shiftPerVending.getError()){
                // no action for this mode
            }
        }else if(shiftPerVending.getMode() == SHIFT_INVALIDE_MODE){
            if(shiftPerVending.getError()){
                // no action for this mode
            }
        }else{
            // Hands the tapped shift to the counting activity under VENDOR_TRANSFER.
            Intent intent = new Intent(getContext(), CashUpCountingActivity.class);
            intent.putExtra(VENDOR_TRANSFER, shiftPerVending);
            startActivity(intent);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // The previous endpoint is kept so a request is made only when the tab really changes it;
        // e.g. on pending, tapping confirm turns "/shift/closed/list" into
        // "/shift/closed/confirm", so the list is reset, reloaded and true returned, while tapping
        // pending again returns false with no request.
        String compareAPI = currentAPI;
        switch (menuItem.getItemId()){
            case R.id.shift_confirm:
                mode = SHIFT_CONFIRM_MODE;
                mShiftPerVendingAdapterJava.setMode(mode);
                currentAPI =  "/shift/closed/confirm";
                break;
            case R.id.shift_invalid:
                mode = SHIFT_INVALIDE_MODE;
                mShiftPerVendingAdapterJava.setMode(mode);
                currentAPI = "/shift/closed/all";
                break;
            case R.id.shift_pending:
                mode = SHIFT_DEFAULT_MODE;
                mShiftPerVendingAdapterJava.setMode(mode);
                currentAPI = "/shift/closed/list";
                break;
        }
        if(!compareAPI.equals(currentAPI)){
            mShiftPerVendingAdapterJava.reloadData(null);;
            reload();
            return true;
        }
        // An item id matching no case leaves the endpoint unchanged and also ends here.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from the counting screen shows fresh data.
        reload();
    }
}
