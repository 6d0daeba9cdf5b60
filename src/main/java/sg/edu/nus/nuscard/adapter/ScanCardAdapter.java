/*
 * A RecyclerView adapter over a caller-supplied list of ScanEntry, showing each entry in a
 * scancard_list_item row as its items joined one per line plus a formatted timestamp. addItem and
 * removeItem change the shared list, notify the RecyclerView of that single position, and then
 * report the item to the ScanCardListener. Rows have no click handling, and there is no bulk
 * clear.
 */
package sg.edu.nus.nuscard.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;

import sg.edu.nus.nuscard.R;
import sg.edu.nus.nuscard.api.DateUtil;
import sg.edu.nus.nuscard.model.ScanEntry;
import sg.edu.nus.nuscard.security.Marker;

public class ScanCardAdapter extends RecyclerView.Adapter<ScanCardAdapter.ScanCardHolder> implements Marker {

  private List<ScanEntry> items;

  private ScanCardListener listener;

  public ScanCardAdapter(List<ScanEntry> items, ScanCardListener listener ) {
    this.items = items;
    this.listener = listener;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public void onBindViewHolder(ScanCardHolder holder, int pos) {
    ScanEntry item = items.get(pos);

    // hh is the 1–12 hour and aaa the AM/PM marker; a new formatter is built on each bind.
    final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm:ss aaa");

    // Each value in the entry appears on its own line; for example, items a and b show as a above
    // b.
    String dataString = DateUtil.joinWithDelimiter(item.getItems(), "\n");

    holder.dataText.setText(dataString);

    if (item.getTimestamp() != null) {
      holder.dateText.setText(sdf.format(item.getTimestamp()) );
    } else {
      // Blanking the date clears a timestamp left by a recycled row when this entry has none.
      holder.dateText.setText("");
    }

  }

  public void addItem(ScanEntry item, int pos) {
    // Insertion at pos shifts later rows down; pos must lie between 0 and the current size, or
    // List.add throws.
    items.add(pos, item);
    notifyItemInserted(pos);
    listener.onItemAdded(item, pos);
  }

  public List<ScanEntry> getItems() {
    return items;
  }

  public void removeItem(int pos) {
    // The entry is read before removal so that the listener receives the object that was removed.
    ScanEntry item = items.get(pos);
    items.remove(pos);
    notifyItemRemoved(pos);
    listener.onItemRemoved(item);
  }

  @Override
  public ScanCardAdapter.ScanCardHolder onCreateViewHolder(ViewGroup parent, int type) {
    final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scancard_list_item, parent, false);
    return new ScanCardAdapter.ScanCardHolder(view);
  }

  public class ScanCardHolder extends RecyclerView.ViewHolder {
    private TextView dataText, dateText;

    public ScanCardHolder(View itemView) {
      super(itemView);
      dataText = itemView.findViewById(R.id.tvDataString);
      dateText = itemView.findViewById(R.id.tvScanDate);
    }
  }

  public interface ScanCardListener {
    void onItemRemoved(ScanEntry item);
    void onItemAdded(ScanEntry item, int pos);
  }

}
