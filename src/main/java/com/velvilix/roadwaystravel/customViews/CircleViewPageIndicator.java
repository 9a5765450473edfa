/*
 * Draws one circle per page of the attached pager's adapter and fills the one for the selected
 * page. setViewPager subscribes this view to page changes. onMeasure and onDraw ask the adapter
 * for its count each time they run. Nothing here listens to the adapter, so a change in page count
 * shows only after the next layout or redraw.
 */
package com.velvilix.roadwaystravel.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.velvilix.roadwaystravel.R;

/**
 * Row of dots under an image pager, one per page; the dot of the page shown is filled, the others
 * are rings. Attach it with setViewPager once the pager has its adapter.
 */
public class CircleViewPageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private int currentPage;

    public CircleViewPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Four dp as pixels: at density 2.0 the radius is 8 px and the ring stroke set below is 4
        // px.
        radius = 4 * getResources().getDisplayMetrics().density;
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        paint.setStrokeWidth(radius / 2);
    }

    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private int pageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes a cell four radii wide, its diameter plus an equal gap: 5 pages at radius
        // 8 ask for 160 px plus padding.
        int width = (int) (pageCount() * radius * 4) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        float step = radius * 4;
        // Centres the row and puts startX at the middle of the first cell: width 200, 5 pages and
        // step 32 give (200 - 160) / 2 + 16 = 36.
        float startX = (getWidth() - count * step) / 2 + step / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == currentPage ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(startX + i * step, y, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
