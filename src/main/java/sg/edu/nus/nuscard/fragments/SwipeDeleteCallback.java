/*
 * Draws a delete cue for RecyclerView rows swiped left. While a row moves, a coloured background
 * fills the uncovered strip, and a delete icon is drawn centred vertically near the row's right
 * edge. Only left swipes are enabled and dragging to reorder is off; subclasses supply what
 * happens on a completed swipe.
 */
package sg.edu.nus.nuscard.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import sg.edu.nus.nuscard.R;

public abstract class SwipeDeleteCallback extends ItemTouchHelper.Callback {

    Context context;
    private Drawable deleteIcon;
    private ColorDrawable background;
    private int deleteColor;
    private int iconWidth;
    private int iconSize;
    private Paint clearPaint;

    SwipeDeleteCallback(Context ctx) {
        super();
        context = ctx;
        background = new ColorDrawable();
        deleteColor = Color.parseColor("#b80f0a");
        clearPaint = new Paint();
        // CLEAR mode erases the pixels it covers instead of painting them.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        deleteIcon = ContextCompat.getDrawable(context, R.drawable.btn_delete_red);
        // Icon width and height in pixels.
        iconWidth = 100;
        iconSize = 100;
    }


    private void drawBackgroundRect(Canvas c, float left, float top, float right, float bottom) {
        c.drawRect(left, top, right, bottom, clearPaint);
    }


    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        View itemView = viewHolder.itemView;
        int itemHeight = itemView.getHeight();
        // A row at rest with no offset and no active touch counts as cancelled. dX is negative
        // when swiping left, so right plus dX is the left edge of the uncovered strip.
        boolean isCanceled = dX == 0 && !isCurrentlyActive;

        if (isCanceled) {
            drawBackgroundRect(
                    c,
                    itemView.getRight() + dX,
                    itemView.getTop(),
                    itemView.getRight(),
                    itemView.getBottom()
            );
        } else {

            background.setColor(deleteColor);
            background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
            background.draw(c);

            // The side margin equals the vertical gap, so the icon sits as far from the right edge
            // as from the top. With a height of 200 and a size of 100, the gap is 50: the icon
            // spans top+50 to top+150 and right-150 to right-50.
            int deleteIconTop = itemView.getTop() + (itemHeight - iconSize) / 2;
            int deleteIconMargin = (itemHeight - iconSize) / 2;
            int deleteIconLeft = itemView.getRight() - deleteIconMargin - iconWidth;
            int deleteIconRight = itemView.getRight() - deleteIconMargin;
            int deleteIconBottom = deleteIconTop + iconSize;
            deleteIcon.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);


            deleteIcon.draw(c);
        }

        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // No drag directions are allowed; the only swipe direction is left.
        return makeMovementFlags(0, ItemTouchHelper.LEFT);
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // A row must move 70 percent of its width before it counts as swiped.
        return 0.70f;
    }
}
