/*
 * A RecyclerView adapter over a caller-supplied list of ScanResult, showing the name, card number,
 * scan id, card type and scan date in scanresult_list_item rows. The list is kept by reference, so
 * addItem, removeItem and clearItems change the caller's list. Each add or remove notifies both
 * the RecyclerView and the ResultListener, while clearItems notifies only the RecyclerView. Row
 * clicks reach the listener through a ResultItemClickListener that is set on every bind.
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
import sg.edu.nus.nuscard.model.ScanResult;
import sg.edu.nus.nuscard.security.Marker;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultViewHolder> implements Marker {

  private List<ScanResult> items;

  private ResultListener listener;

  public ResultAdapter(List<ScanResult> items, ResultListener listener ) {
    this.items = items;
    this.listener = listener;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public void onBindViewHolder(ResultViewHolder holder, int pos) {
    ScanResult item = items.get(pos);

    // hh is the 1–12 hour and aaa the AM/PM marker; a new formatter is built on each bind.
    final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm:ss aaa");

    String title = item.getName();

    holder.titleText.setText(title);
    holder.messageText.setText(item.getCardNo());
    holder.scanIdText.setText(item.getScanId());
    holder.systemCodeText.setText(item.getCardType());

    if (item.getScanDate() != null) {
      holder.dateText.setText(sdf.format(item.getScanDate()));
    } else {
      // Blanking the date clears a value left by a recycled row when this item has no scan date.
      holder.dateText.setText("");
    }

    // Rebinding replaces the click listener, so a recycled row always reports the item it now
    // shows.
    holder.bind(item, listener);
  }

  public void addItem(ScanResult item, int pos) {
    items.add(pos, item);
    // The position passed to notify and to the listener is the index the item was inserted at,
    // which must be between 0 and the current size.
    notifyItemInserted(pos);
    listener.onItemAdded(item, pos);
  }

  public List<ScanResult> getItems() {
    return items;
  }

  public void clearItems() {
    // The size is read before clearing so that the removal notice covers every former row; for
    // example, 3 items become a removal of range 0 to 3.
    int size = items.size();
    items.clear();
    notifyItemRangeRemoved(0, size);
  }

  public void removeItem(int pos) {
    // The item is read before removal so that the listener receives the object that was removed.
    ScanResult item = items.get(pos);
    items.remove(pos);
    notifyItemRemoved(pos);
    listener.onItemRemoved(item);
  }

  @Override
  public ResultViewHolder onCreateViewHolder(ViewGroup parent, int type) {
    final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scanresult_list_item, parent, false);
    return new ResultViewHolder(view);
  }

  public class ResultViewHolder extends RecyclerView.ViewHolder {
    private TextView titleText, messageText, scanIdText, systemCodeText, dateText;
    public ResultViewHolder(View itemView) {
      super(itemView);
      titleText = itemView.findViewById(R.id.tvTitle);
      messageText = itemView.findViewById(R.id.tvMsg);
      scanIdText = itemView.findViewById(R.id.tvScanId);
      systemCodeText = itemView.findViewById(R.id.tvSystemCode);
      dateText = itemView.findViewById(R.id.tvDate);
    }

    public void bind(ScanResult item, ResultListener listener) {
      itemView.setOnClickListener(new ResultItemClickListener(this, listener, item));
    }
  }

  public interface ResultListener {
    void onItemRemoved(ScanResult item);
    void onItemAdded(ScanResult item, int pos);
    void onItemClicked(ScanResult resultItem);
  }
}
