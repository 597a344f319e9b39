/*
 * Lists the vending machines from "/vending/list" and hands the chosen one to a
 * CashUpFragment_Java that replaces this fragment in R.id.content. Each resume starts a new
 * GetVendingData request and shows the spinner; onVedingDataReady hides it and either fills the
 * list or, with exactly one machine, opens its shifts at once. A tap on a row also renames the
 * toolbar after the machine, keeping the earlier title in originalTile so onResume can restore it
 * when the user comes back.
 */
package work.paybox.paybox_android;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.List;

import work.paybox.paybox_android.Listener.RecyclerItemClickListener;
import work.paybox.paybox_android.adapter.VendingListAdapter;
import work.paybox.paybox_android.api.GetRawData;
import work.paybox.paybox_android.api.GetVendingData;
import work.paybox.paybox_android.model.VendingData;

public class CashUpVendingFragment extends Fragment implements GetVendingData.OnVendingDataReady,
        RecyclerItemClickListener.OnRecyclerClickListener{

    private RecyclerView mRecyclerView;
    private VendingListAdapter mVendingListAdapter;
    private ProgressBar mProgressBar;
    /**
     * Empty until a row is tapped; then holds the toolbar title to restore on return.
     */
    private String originalTile = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cash_up_vending, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
        if (originalTile != ""){
            Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
            toolbar.setTitle(originalTile);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.vendingView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this,getContext(),mRecyclerView));
        // Starts with null data; rows arrive through reloadData once a request succeeds.
        mVendingListAdapter = new VendingListAdapter(null,getContext());
        mRecyclerView.setAdapter(mVendingListAdapter);

        mProgressBar = view.findViewById(R.id.vendingProgress);
    }

    public void reload(){
        // Needs onViewCreated to have run first, since mProgressBar is set there.
        new GetVendingData(this).execute("/vending/list");
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onVedingDataReady(List<VendingData> vendingData, GetRawData.DownloadStatus status) {
        // On a failed status the spinner still hides and the list keeps its previous rows.
        mProgressBar.setVisibility(View.GONE);
        if(status == GetRawData.DownloadStatus.OK){
            if(vendingData.size() == 1){
                // An answer that comes after the user has left this screen changes nothing;
                // onResume loads the list again on return.
                if (!isResumed()) return;
                // Not put on the back stack, so back does not return to a list holding only this
                // one machine.
                CashUpFragment_Java cashUpFragment = new CashUpFragment_Java();
                cashUpFragment.setVendingData(vendingData.get(0));
                getActivity().getSupportFragmentManager().beginTransaction().replace(
                        R.id.content, cashUpFragment
                ).commit();
            }else {
                mVendingListAdapter.reloadData(vendingData);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        VendingData mVending = mVendingListAdapter.getVendingDataAt(position);
        // Added to the back stack so back returns here, which runs onResume and restores the
        // title.
        CashUpFragment_Java cashUpFragment = new CashUpFragment_Java();
        cashUpFragment.setVendingData(mVending);
        getActivity().getSupportFragmentManager().beginTransaction().replace(
                R.id.content, cashUpFragment
        ).addToBackStack(null).commit();

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        // The title is saved before it is overwritten; e.g. a machine with id 7 at place Hall
        // gives the title "#7/Hall".
        originalTile = toolbar.getTitle().toString();
        toolbar.setTitle("#" + mVending.getId() + "/" + mVending.getPlace());
    }
}
