/*
 * Adds spacing between grid cells in a RecyclerView and paints that spacing in a configured color.
 * getItemOffsets splits the column gap so neighbouring cells share it evenly. It adds a row gap
 * underneath, except on the last row when bottomEdge is off, and can shift cells for left and
 * right edges. onDraw fills the band below and to the right of each visible child. The Builder
 * collects spacing, color and flags; build() hands it to the constructor, which makes the two
 * paints.
 */
package com.pribetix.albumexpert.ui.widget.floatwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    /**
     * This holds the Builder itself, and its fields are read each time offsets are computed, so
     * later setter calls on that Builder change the decoration.
     */
    Builder config;
    Paint verticalDividerPaint;
    Paint horizontalDividerPaint;
    /**
     * Scratch value that isLastRow overwrites on each call.
     */
    private int rowIndex;

    public ItemSpacingDecoration(Builder config) {
        applyConfig(config);
    }

    void applyConfig(Builder config) {
        this.config = config;
        verticalDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        verticalDividerPaint.setStyle(Paint.Style.FILL);
        verticalDividerPaint.setColor(config.verticalColor);
        horizontalDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        horizontalDividerPaint.setStyle(Paint.Style.FILL);
        horizontalDividerPaint.setColor(config.horizontalColor);
    }

    private void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // 如果是header并且设置了不需要间距，就不画间距了
            int viewType = parent.getChildViewHolder(child).getItemViewType();
            // View type 1 is treated as a header and gets no bottom band unless includeEdge is
            // set.
            if (viewType == 1 && !config.includeEdge)
                continue;

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin;
            final int top = child.getBottom() + params.bottomMargin;
            // The band starts below the child's bottom margin and is horizontalSpacing tall.
            final int bottom = top + config.horizontalSpacing;
            c.drawRect(left, top, right, bottom, horizontalDividerPaint);
        }
    }

    private void drawVerticalDividers(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            // 如果是网格布局最右边的最后一列，就不画分隔线
            int position = parent.getChildViewHolder(child).getAdapterPosition();
            // With 4 spans, positions 3 and 7 end a row and get no right bar. For a layout manager
            // that isn't a grid, the span is -1, every (position+1) % -1 is 0, and every child is
            // skipped.
            if ((position + 1) % getSpanCount2(parent) == 0)
                continue;

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            // Extended by horizontalSpacing so the vertical bar meets the horizontal band below
            // it.
            final int bottom = child.getBottom() + params.bottomMargin + config.horizontalSpacing;
            final int left = child.getRight() + params.rightMargin;
            final int right = left + config.verticalSpacing;
            c.drawRect(left, top, right, bottom, verticalDividerPaint);
        }
    }

    private int getSpanCount2(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        // -1 marks a layout manager with no spans.
        return -1;
    }

    /**
     * Returns ceil(dividend / divisor). For example, ceilDivide(4, 10) gives 2 remainder 2, so the
     * result is 3 rows.
     */
    private int ceilDivide(int divisor, int dividend) {
        int remainder = dividend % divisor;
        int quotient = dividend / divisor;
        return remainder != 0 ? quotient + 1 : quotient;
    }

    private boolean isLastRow(RecyclerView parent, int itemPosition, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // rowIndex is an instance field set from the position on each call, so the grid result
        // does not depend on the order in which positions are queried.
        int totalRow = ceilDivide(spanCount, childCount);
        if (layoutManager instanceof GridLayoutManager) {
            // Example with span 4 and 10 items (3 rows): position 7 ends row 1, rowIndex becomes
            // 2, which is not 3, so false. Position 8 has rowIndex 2 and 2 + 1 == 3, so true.
            rowIndex = itemPosition / spanCount;
            if ((itemPosition + 1) % spanCount == 0) {//If you can divide it, it shows that the current column is the last one.
                rowIndex++;
                if (rowIndex == totalRow) {
                    return true;
                }
            } else {
                if (rowIndex + 1 == totalRow) {
                    return true;
                }
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                // Example with 3 rows of 4: positions 8 and up are in the last row.
                if (itemPosition >= (totalRow - 1) * spanCount) {
                    return true;
                }
            } else {
                // In a horizontal staggered grid, the last item of each span group counts as the
                // last row.
                if ((itemPosition + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Draws beneath the items, so the bands only show in the space the offsets leave empty.
        super.onDraw(c, parent, state);
        drawHorizontalDividers(c, parent);
        drawVerticalDividers(c, parent);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int spanCount = getSpanCount2(parent);

        // This is the adapter's total item count, not the count of visible children, because
        // isLastRow needs the full row count.
        int childCount = parent.getAdapter().getItemCount();
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        int postion = lp.getViewLayoutPosition();
        // With a header, positions shift down by one, so the header becomes -1.
        if (config.hasHeader)
            postion -= 1;
        // 顶部间距
        if (this.config.includeEdge && postion == -1) {
            // The header gets only a bottom gap.
            outRect.set(0, 0, 0, this.config.horizontalSpacing);
        }

        // The header and any other negative position keep the offsets already set.
        if (postion < 0) {
            return;
        }

        int column = postion % spanCount;
        int left = this.config.verticalSpacing * column / spanCount;
        // Example with a 10 px gap and 4 spans: left/right are 0/8, 2/5, 5/3 and 7/0, so every
        // pair of neighbours sums to 10 (8+2, 5+5, 3+7).
        int right = this.config.verticalSpacing - (column + 1) * this.config.verticalSpacing / spanCount;
        outRect.set(
                left,
                0,
                right,
                (isLastRow(parent, postion, spanCount, childCount) && !this.config.bottomEdge) ? 0 : this.config.horizontalSpacing
        );

        adjustEdgeSpacing(outRect, spanCount, postion);
    }

    /**
     * @param outRect  item view可用的有效空间
     * @param spanCount grid view的列数
     * @param position item view在数据集中的位置
     */
    private void adjustEdgeSpacing(Rect outRect, int spanCount, int position) {
        // With both edge widths at 0 the offsets stay as computed; the Builder shown has no setter
        // for either width.
        if (this.config.rightEdge == 0 && this.config.leftEdge == 0)
            return;

        int avgSpace = (this.config.leftEdge + this.config.rightEdge) / spanCount;
        // Example with 8 px edges and 4 spans (avgSpace 4): column 0 gets left +8 and right -4,
        // while column 3 gets left -4 and right +8.
        outRect.left = outRect.left + (this.config.leftEdge - position % spanCount * avgSpace);
        outRect.right += (position % spanCount + 1) * avgSpace - this.config.leftEdge;
    }

    public static class Builder {
        int horizontalSpacing;
        int verticalSpacing;
        int leftEdge;
        int rightEdge;
        int horizontalColor;
        int verticalColor;

        boolean bottomEdge = false;
        boolean hasHeader = false;
        boolean includeEdge = false;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setColor(int color) {
            // The same resource color goes to both paints.
            this.horizontalColor = context.getResources().getColor(color);
            this.verticalColor = context.getResources().getColor(color);
            return this;
        }

        public Builder setHorizontalSpacing(int horizontalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            return this;
        }

        public Builder setVerticalSpacing(int verticalSpacing) {
            this.verticalSpacing = verticalSpacing;
            return this;
        }

        public Builder setBottomEdge(boolean bottomEdge) {
            this.bottomEdge = bottomEdge;
            return this;
        }

        public Builder setIncludeEdge(boolean includeEdge) {
            this.includeEdge = includeEdge;
            return this;
        }

        public ItemSpacingDecoration build() {
            return new ItemSpacingDecoration(this);
        }
    }

}
