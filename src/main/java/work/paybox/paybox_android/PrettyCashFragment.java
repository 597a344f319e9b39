/*
 * Shows a cash menu of four cards, each opening its own activity for open day, cancel/return,
 * unpaid change or close day. Listeners are attached in onViewCreated, once the layout from
 * onCreateView is inflated, and each starts its screen with a plain intent carrying no extras.
 */
package work.paybox.paybox_android;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PrettyCashFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager adds the view
        // itself.
        return inflater.inflate(R.layout.fragment_pretty_cash, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CardView openDayBtn = view.findViewById(R.id.openDayBtn);
        openDayBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), PrettyCashOpenDayActivity.class));
            }
        });
        // The cancel/return screen forwards a "menu" extra it reads from this intent; since none
        // is set here, it passes on null.
        CardView cancelReturnBtn = view.findViewById(R.id.cancelReturnBtn);
        cancelReturnBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), PrettyCashCancelReturnActivity.class));
            }
        });
        CardView unchangePaidBtn = view.findViewById(R.id.unchangePaidBtn);
        unchangePaidBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), PrettyCashUnpaidChangeActivity.class));
            }
        });
        // Close day opens the counting screen, which finishes itself once the count is committed.
        CardView closeDayBtn = view.findViewById(R.id.closeDayBtn);
        closeDayBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), PrettyCashCloseDayActivity.class));
            }
        });
    }
}
