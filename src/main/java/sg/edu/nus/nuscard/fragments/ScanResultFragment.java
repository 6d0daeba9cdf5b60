/*
 * Shows stored scan results on one of two pages chosen by the "page" argument. Page 0 lists the
 * current user's results newest first, with tap-to-open, swipe-to-delete with undo, and a
 * delete-all dialog. Page 1 shows a single result passed as a Parcelable argument, with a button
 * that deletes it through DeleteCardClickListener. ScanResultItemListener, ScanResultSwipeCallback
 * and UndoScanResultListener reach back into the package-private adapter, view and listener
 * fields, which page 0 sets only when it has results. The host must implement ScanResultListener,
 * or onAttach throws.
 */
package sg.edu.nus.nuscard.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import sg.edu.nus.nuscard.R;
import sg.edu.nus.nuscard.adapter.ResultAdapter;
import sg.edu.nus.nuscard.dialog.DeleteAllDialog;
import sg.edu.nus.nuscard.model.ScanDetails;
import sg.edu.nus.nuscard.model.ScanResult;
import sg.edu.nus.nuscard.security.Marker;
import sg.edu.nus.nuscard.storage.ScanResultStore;

public class ScanResultFragment extends androidx.fragment.app.Fragment implements Marker,
        DeleteAllDialog.DeleteAllListener, View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach; ScanResultItemListener and DeleteCardClickListener
     * call it.
     */
    ScanResultFragment.ScanResultListener listener;

    RecyclerView resultRecyclerView;
    ResultAdapter resultAdapter;
    /**
     * Opened again on each onCreateView; onDeleteAllConfirmed clears it.
     */
    private ScanResultStore cardStore;
    private ImageView detailDeleteButton;

    LinearLayout snackbarContainer;

    /**
     * Builds the detail page; onCreateView reads "data" only when page is 1.
     */
    public static ScanResultFragment newInstance(int page, ScanResult data) {
        ScanResultFragment fragment = new ScanResultFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        args.putParcelable("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sorts the list in place, newest first; Collections.sort is stable, so results with equal
     * dates keep their loaded order.
     */
    private void sortByDate(List<ScanResult> results) {
        Collections.sort(results, new DateDescComparator(this));
    }

    /**
     * Builds the list page, which needs no "data" argument.
     */
    public static androidx.fragment.app.Fragment newEmptyInstance(int page) {
        androidx.fragment.app.Fragment fragment = new ScanResultFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs resultRecyclerView and resultAdapter, so it is attached only when page 0 has results.
     */
    private void attachSwipeToDelete() {
        ScanResultSwipeCallback swipeCallback = new ScanResultSwipeCallback(this, getActivity());
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(resultRecyclerView);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Any page other than 0 or 1 leaves rootView null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        List<ScanResult> scanResults;

        // The store is created before the switch because page 0 loads from it and
        // onDeleteAllConfirmed clears it later.
        cardStore = new ScanResultStore(getActivity());

        int pageId = this.getArguments().getInt("page");
        ImageView btnRefresh = getActivity().findViewById(R.id.btnRefreshNUSCard);

        if(btnRefresh != null)
            btnRefresh.setVisibility(View.GONE);

        // Both pages show the activity's back button and route it to onClick.
        ImageView btnBack = getActivity().findViewById(R.id.btnBack);

        if(btnBack != null) {
            btnBack.setVisibility(View.VISIBLE);
            btnBack.setOnClickListener(this);
        }



        switch (pageId) {
            case 0:
                rootView = inflater.inflate(R.layout.fragment_scanresult_list, container, false);
                // Results are sorted only when the store returns a list.
                scanResults = cardStore.loadCurrentUserResults();

                if(scanResults != null) {
                    sortByDate(scanResults);
                }

                resultRecyclerView = rootView.findViewById(R.id.recyclerView);
                snackbarContainer = rootView.findViewById(R.id.coordinatorLayout);

                // With no results the list is hidden and no adapter, delete-all listener or swipe
                // helper is attached, so resultAdapter stays null, which onDeleteAllConfirmed
                // checks.
                if(scanResults == null || scanResults.size() <= 0) {
                    resultRecyclerView.setVisibility(View.INVISIBLE);
                } else {
                    resultAdapter = new ResultAdapter(scanResults, new ScanResultItemListener(this));
                    resultRecyclerView.setAdapter(resultAdapter);
                    // On this page the delete button opens the delete-all confirmation through
                    // ShowInfoDialogListener.
                    detailDeleteButton = rootView.findViewById(R.id.btnDelete);
                    detailDeleteButton.setOnClickListener(new ShowInfoDialogListener(this));

                    attachSwipeToDelete();
                }

                break;
            case 1:
                rootView = inflater.inflate(R.layout.fragment_nuscard_scanresult, container, false);
                // Requires the "data" argument set by newInstance.
                ScanResult result = (ScanResult) this.getArguments().getParcelable("data");

                TextView tvTitle = rootView.findViewById(R.id.tvTitle);
                TextView tvDesc = rootView.findViewById(R.id.tvDesc);
                TextView tvMsg = rootView.findViewById(R.id.tvMsg);

                tvTitle.setText(result.getName());
                tvDesc.setText(result.getBarcode());
                tvMsg.setText(result.getCardNo());

                if(result != null) {
                    // The id is captured now so the delete listener can remove the result from the
                    // store later.
                    String scanId = result.getScanId();

                    detailDeleteButton = rootView.findViewById(R.id.btnDelete);

                    // The layout may lack a delete button, so it is checked before use.
                    if(detailDeleteButton != null) {
                        detailDeleteButton.setVisibility(View.VISIBLE);
                        detailDeleteButton.setOnClickListener(new DeleteCardClickListener(this, scanId));
                    }
                }

                break;
        }

        return rootView;
    }

    /**
     * Checking at attach time makes a host without ScanResultListener fail at once.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ScanResultFragment.ScanResultListener)
            listener = (ScanResultFragment.ScanResultListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnFragmentListener");
    }

    /**
     * Runs when DeleteAllDialog is confirmed.
     */
    @Override
    public void onDeleteAllConfirmed() {

        // The store is cleared first; when page 0 had no adapter, only the store changes.
        cardStore.clearCurrentUserResults();

        if(resultAdapter != null) {
            resultAdapter.clearItems();
            resultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the back button is handled here; each delete button has its own listener.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btnBack) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Dining-system results open through onDiningCardOpened together with their details, and other
     * results through onCardOpened; onListCleared follows a single delete on the detail page.
     */
    public interface ScanResultListener {
        void onDiningCardOpened(ScanDetails details, ScanResult result);
        void onCardOpened(ScanResult result);
        void onListCleared();
    }
}
