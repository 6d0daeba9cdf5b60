/*
 * Shows one of two pages chosen by the "page" argument. Page 1 lists the saved lists belonging to
 * the current card number and creates new ones through CreateListDialog. Page 2 shows the scanned
 * entries of the list named by groupId, with QR scanning, swipe-to-delete with undo, CSV export by
 * email and clearing the whole list. A scan runs from the button through the camera-permission
 * check to startScan, returns in onActivityResult and is stored by addScannedCard, which also
 * updates the in-memory cards list and its adapter. The host activity must implement
 * ScanListListener, or onAttach throws.
 */
package sg.edu.nus.nuscard.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import sg.edu.nus.nuscard.R;
import sg.edu.nus.nuscard.adapter.GroupAdapter;
import sg.edu.nus.nuscard.adapter.ScanCardAdapter;
import sg.edu.nus.nuscard.api.AuthManager;
import sg.edu.nus.nuscard.api.CardManager;
import sg.edu.nus.nuscard.api.DateUtil;
import sg.edu.nus.nuscard.dialog.CreateListDialog;
import sg.edu.nus.nuscard.dialog.DeleteListDialog;
import sg.edu.nus.nuscard.exception.CardAccountException;
import sg.edu.nus.nuscard.model.ScanEntry;
import sg.edu.nus.nuscard.security.Marker;
import sg.edu.nus.nuscard.storage.ScanCardStore;
import sg.edu.nus.nuscard.storage.UserStore;

public class ScanListFragment extends androidx.fragment.app.Fragment implements Marker, View.OnClickListener,
        DeleteListDialog.DeleteListListener, CreateListDialog.CreateListListener {

    private static final String TAG = "D";
    /**
     * Set from the host context in onAttach and cleared in onDetach, so it is null while the
     * fragment is detached.
     */
    ScanListFragment.ScanListListener listener;

    /**
     * Built only on page 2; ScanListSwipeCallback and UndoCardListener reach it through this
     * package-private field, so it is null on page 1.
     */
    ScanCardAdapter cardAdapter;
    /**
     * Entries of the current list on page 2, replaced by an empty list when the store returns
     * null; it stays null on page 1, which buildExportText answers with a toast.
     */
    private List<ScanEntry> cards;
    /**
     * Ids of the saved lists for the current card number; onNameEntered inserts new ids at index 0
     * and then refreshes savedListAdapter.
     */
    List<String> savedLists;
    private GroupAdapter savedListAdapter;
    /**
     * Key of the list shown on page 2, read from the arguments in onCreateView; each ScanCardStore
     * opened here and in ScanListDeleteListener uses it.
     */
    String groupId;
    RecyclerView recyclerView;
    /**
     * Anchor view for the undo snackbar shown by ScanListSwipeCallback.
     */
    LinearLayout snackbarContainer;

    /**
     * Builds the fragment for one list; onCreateView reads "groupId" only in its page 2 branch, so
     * page should be 2.
     */
    public static ScanListFragment newInstance(int page, String groupID) {
        ScanListFragment fragment = new ScanListFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        args.putString("groupId", groupID);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Logs a close failure instead of rethrowing, so it can run in a finally block without
     * replacing the exception already being handled; a null stream does nothing.
     */
    public static void closeQuietly(FileOutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ioe) {
                Log.e(TAG, ioe.getMessage(), ioe);
            }
        }
    }

    /**
     * Writes results to data.csv in the files directory, then offers it as an email attachment.
     * Each step catches its own errors. A failed write is shown and nothing is sent, so an earlier
     * export is never attached in its place.
     */
    private void exportCsv(String results, String emailAddr) {
        FileOutputStream out = null;

        try {
            File outputPath = getActivity().getFilesDir();
            File exportFile = new File(outputPath, "data.csv");
            // Opening the stream truncates any earlier data.csv, so each export replaces the
            // previous file.
            out = new FileOutputStream(exportFile);
            // getBytes() encodes with the platform default charset.
            out.write(results.getBytes());
            // Closing here turns a flush or close failure into an export error; the finally block
            // then calls closeQuietly, and closing a FileOutputStream a second time has no effect.
            out.close();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            Toast.makeText(getActivity(), "Failed to export list! " + e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        } finally {
            if (null != out) {
                closeQuietly(out);
            }
        }

        try {
            Intent sendIntent = new Intent (Intent.ACTION_SEND);
            // Rebuilds the same path that the first block wrote to.
            File file = new File(getActivity().getFilesDir() + File.separator + "data.csv");
            // getUriForFile throws IllegalArgumentException when no FileProvider with this
            // authority covers the file, and the catch below only logs it.
            Uri contentUri =FileProvider.getUriForFile(getActivity(),
                    "sg.edu.nus.nuscard.myfileprovider", file);

            // The message/rfc822 type asks for apps that handle email.
            sendIntent.setType("message/rfc822");
            sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddr});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Scanned List");
            startActivity(sendIntent);
        }catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Builds the saved-lists page; no groupId is stored because page 1 does not read one.
     */
    public static androidx.fragment.app.Fragment newSavedListInstance(int page) {
        androidx.fragment.app.Fragment fragment = new ScanListFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This fragment is the dialog's listener, so a confirmation returns through
     * onDeleteListConfirmed.
     */
    private void showDeleteConfirmDialog(String name) {
        Dialog dialog = new DeleteListDialog(this);
        // The transparent window background lets the dialog layout draw its own shape in place of
        // the default frame.
        dialog.getWindow().setBackgroundDrawable(new
                ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * The result returns through the requestCode/resultCode/Intent override, matched against
     * IntentIntegrator.REQUEST_CODE.
     */
    private void startScan() {
        IntentIntegrator scanIntegrator = IntentIntegrator.forSupportFragment(this);
        scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        scanIntegrator.setPrompt(getString(R.string.nuscard_scanner_prompt));
        scanIntegrator.initiateScan();
    }

    /**
     * Needs recyclerView, so onCreateView calls it only after the view has been found and given
     * its adapter.
     */
    private void attachSwipeToDelete() {
        ScanListSwipeCallback swipeCallback = new ScanListSwipeCallback(this, getActivity());
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Builds one CSV line per entry: the entry's items joined by commas, a comma, then the
     * formatted timestamp and a newline. For example, items {"A1","B2"} give "A1,B2," followed by
     * the timestamp. When cards is null it shows a toast and returns "", which exportCsv still
     * writes and sends.
     */
    private String buildExportText() {
        String results = "";

        if(cards != null) {
            // hh is the 12-hour field and aaa appends the AM/PM marker; the format uses the
            // device's default locale and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm:ss aaa");
            for(ScanEntry aScan : cards) {
                results += DateUtil.joinWithDelimiter(aScan.getItems(), ",") + ",";
                results += sdf.format(aScan.getTimestamp()) + "\n";
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.msg_no_card_data), Toast.LENGTH_SHORT).show();
        }

        return results;
    }

    /**
     * Drops the host reference once the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Builds the page chosen by the "page" argument; a value other than 1 or 2 leaves rootView
     * null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        // The refresh and back buttons belong to the activity's layout, not this fragment's, so
        // they are found through getActivity() and may be absent, hence the null checks.
        ImageView btnRefresh = getActivity().findViewById(R.id.btnRefreshNUSCard);

        if(btnRefresh != null)
            btnRefresh.setVisibility(View.GONE);

        ImageView btnBack = getActivity().findViewById(R.id.btnBack);

        if(btnBack != null)
            btnBack.setVisibility(View.GONE);


        // getArguments() must be set, as both factory methods do; a fragment built another way
        // throws here.
        switch (this.getArguments().getInt("page")) {
            case 1:
                rootView = inflater.inflate(R.layout.fragment_scan_savedlist, container, false);
                UserStore userStore = new UserStore(getActivity());

                try {
                    // Lists are looked up by the current card number. A failure from CardManager
                    // or the store lands in the catch, which shows a toast and returns the page
                    // without an adapter or click listeners.
                    savedLists = userStore.findListIdsByCardNumber(CardManager.getCardNumber(getActivity()));

                    ListView list = rootView.findViewById(R.id.list);
                    AdapterView.OnItemClickListener handler = null;

                    // Both branches install the same adapter; they differ only in the click
                    // handler, ListItemClickHandler when lists exist and ListItemClickForwarder
                    // when the list is empty or null.
                    if(savedLists != null && savedLists.size() > 0) {
                        savedListAdapter = new GroupAdapter(getActivity(), R.layout.scancard_savedlist_item, savedLists);
                        list.setAdapter(savedListAdapter);
                        handler = new ListItemClickHandler(this);
                    } else {
                        savedListAdapter = new GroupAdapter(getActivity(), R.layout.scancard_savedlist_item, savedLists);
                        list.setAdapter(savedListAdapter);
                        handler = new ListItemClickForwarder(this);
                    }

                    list.setOnItemClickListener(handler);
                    // The create-list button is handled in onClick, which opens CreateListDialog.
                    rootView.findViewById(R.id.btnOpenSavePage).setOnClickListener(this);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Failed to open list! " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                break;
            case 2:
                //load saved list page
                if(btnBack != null) {
                    // On page 2 the activity's back button is shown and routed through onClick to
                    // onBackPressed.
                    btnBack.setVisibility(View.VISIBLE);
                    btnBack.setOnClickListener(this);
                }

                groupId = this.getArguments().getString("groupId");
                rootView = inflater.inflate(R.layout.fragment_view_scanlist, container, false);
                ScanCardStore store = new ScanCardStore(getActivity(), groupId);
                cards = store.getScanCards();

                if(cards != null) {
                    Log.e(TAG, "size = " + cards.size());
                    // Sorting is left to DateUtil; addScannedCard sorts again after each insert so
                    // the same order holds.
                    DateUtil.sortEventRecords(cards);
                } else {
                    // An empty list keeps cards non-null, so addScannedCard can append even when
                    // the store had nothing.
                    cards = new ArrayList<>();
                }

                recyclerView = rootView.findViewById(R.id.recyclerView);
                snackbarContainer = rootView.findViewById(R.id.coordinatorLayout);

                // groupId is assigned above before this listener is created, because
                // ScanListDeleteListener reads it on every call.
                cardAdapter = new ScanCardAdapter(cards, new ScanListDeleteListener(this));
                recyclerView.setAdapter(cardAdapter);

                View btnScan = rootView.findViewById(R.id.btnScanCode);
                btnScan.setOnClickListener(this);

                View btnEmail = rootView.findViewById(R.id.btnEmail);
                btnEmail.setOnClickListener(this);

                View btnDelete = rootView.findViewById(R.id.btnDelete);
                btnDelete.setOnClickListener(this);

                TextView tvGroupID = rootView.findViewById(R.id.tvGroupId);
                TextView tvCreatedDate = rootView.findViewById(R.id.tvCreatedDate);

                // Indexes 0 and 1 are read, so splitDateSuffix must return at least two elements
                // or this throws ArrayIndexOutOfBoundsException.
                String[] groupData = DateUtil.splitDateSuffix(groupId);

                tvGroupID.setText(groupData[0]);
                tvCreatedDate.setText(groupData[1]);

                attachSwipeToDelete();

                // An empty list is hidden; addScannedCard makes it visible again after the first
                // scan.
                if(cardAdapter.getItemCount() == 0) {
                    recyclerView.setVisibility(View.INVISIBLE);
                }

                break;
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "Fragment on result, requestCode = " + requestCode + ", " + resultCode);
        // Only the scanner's request code is handled here. A result whose getContents() is null is
        // logged and dropped, and other results go to super.
        if(requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

            if (scanResult != null) {
                if(scanResult.getContents() == null) {
                    Log.e(TAG, "Empty scan result contents");
                    return;
                }

                // The raw QR text is passed on unchanged and split into items by addScannedCard.
                addScannedCard(scanResult.getContents());
                return;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // result of the camera permission request (request code 202)
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 202: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "Camera access granted!", Toast.LENGTH_LONG).show();
                    // Starting the scan as soon as access is granted saves the user a second tap
                    // on the scan button.
                    startScan();
                } else {
                    Toast.makeText(getActivity(), "Camera access denied!", Toast.LENGTH_LONG).show();
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checking at attach time makes a host without ScanListListener fail at once instead of at
        // first use.
        if (context instanceof ScanListFragment.ScanListListener)
            listener = (ScanListFragment.ScanListListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnFragmentListener");
    }

    /**
     * Builds the id "name ; timestamp", using "List" for an empty name, so "Lab" becomes "Lab ; "
     * followed by currentTimestamp(). The id is saved under the current card number, and any
     * exception, including one from the store, is reported by a failure toast.
     */
    @Override
    public void onNameEntered(String name) {
        try {
            UserStore store = new UserStore(getActivity());
            String time = currentTimestamp();
            String listId = name.isEmpty()?"List":name;
            listId += " ; " + time;
            String cardNumber = CardManager.getCardNumber(getActivity());
            store.saveList(listId, cardNumber);
            // Index 0 puts the new list at the top of the shown list.
            savedLists.add(0, listId);

            // The adapter exists only when page 1 was built successfully.
            if(savedListAdapter != null)
                savedListAdapter.notifyDataSetChanged();

            Toast.makeText(getActivity(), "Successfully created list!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Failed to create list! " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes every entry stored under groupId, then leaves the page through back navigation; the
     * in-memory cards list is left as it is because the view is being closed.
     */
    @Override
    public void onDeleteListConfirmed() {
        ScanCardStore store = new ScanCardStore(getActivity(), groupId);
        store.clearScanCards();
        Toast.makeText(getActivity(), "Successfully cleared list!", Toast.LENGTH_SHORT).show();
        getActivity().onBackPressed();
    }


    /**
     * Requires page 2 to have been built, because it uses cards, cardAdapter and recyclerView. The
     * entry's timestamp is now and its note is the current card number. The store is written
     * first, then the in-memory list is appended, sorted again and the adapter refreshed.
     */
    public void addScannedCard(String scannedData) {
        // The text is split on ";", so "A1;Hall;3" gives {"A1","Hall","3"}; String.split drops
        // trailing empty strings, so "A1;;" gives {"A1"}.
        String[] items = scannedData.split(";");
        ScanCardStore store = new ScanCardStore(getActivity(), groupId);
        ScanEntry record = new ScanEntry();
        record.setItems(items);
        record.setTimestamp(new Date());
        record.setNote(CardManager.getCardNumber(getActivity()));
        store.addScanCard(record);
        this.cards.add(record);
        DateUtil.sortEventRecords(this.cards);
        cardAdapter.notifyDataSetChanged();

        // Undoes the INVISIBLE set in onCreateView when the list started empty.
        if(cardAdapter.getItemCount() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Its output becomes the second half of new list ids in onNameEntered.
     */
    private String currentTimestamp() {
        // HH is the 24-hour field but a still appends the AM/PM marker, so in an English locale
        // 2:05 pm prints as 14:05:00 PM.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss a");
        return sdf.format(new Date());
    }

    private void showNewListDialog() {
        Dialog dialog = new CreateListDialog(this);
        dialog.getWindow().setBackgroundDrawable(new
                ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Dispatches by view id: create-list, back, email export, scan and delete-list; other ids do
     * nothing.
     */
    @Override
    public void onClick(View view) {
        String emailAddr;

        switch (view.getId()) {
            case R.id.btnOpenSavePage:
                showNewListDialog();
                break;
            case R.id.btnBack:
                getActivity().onBackPressed();
                break;

            case R.id.btnEmail:
                try {
                    // The recipient is the session user id followed by a fixed domain.
                    emailAddr = AuthManager.getSession(getActivity()).getUserId() + "@campus.example";
                } catch (CardAccountException e) {
                    Log.e(TAG, e.getMessage(), e);
                    // Without a session the recipient is empty, and the export still goes ahead.
                    emailAddr = "";
                }

                // Builds the export text first so that exportCsv only has to write and send it.
                String textData = buildExportText();
                exportCsv(textData, emailAddr);

                break;
            case R.id.btnScanCode:
                // Scanning is offered only when CardManager reports card data; otherwise a toast
                // is the only effect.
                if(CardManager.hasCardData(getActivity())) {
                    //check if user already have given the permission
                    int cameraPermission = androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                    boolean canAccessCamera = cameraPermission == PackageManager.PERMISSION_GRANTED;

                    if(canAccessCamera) {
                        startScan();
                    } else { //request for permission
                        // The answer returns to onRequestPermissionsResult under the same request
                        // code, and that method starts the scan if access is granted.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 202);
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.msg_no_card_data), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnDelete:
                // The dialog confirms through onDeleteListConfirmed, which clears the store
                // entries for groupId.
                this.showDeleteConfirmDialog(groupId);
                break;
        }
    }

    /**
     * Callback that the host activity must implement; onAttach enforces this.
     */
    public interface ScanListListener {
        void onNewListNamed(String name);
    }
}
