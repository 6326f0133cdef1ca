// Stands in for com.terlici.dragndroplist.DragNDropListView of the DragNDropList library (not
// served by Maven Central): a ListView whose rows are dragged by their handle. A touch that goes
// down on a row's handle picks the row up, the row follows the finger, and releasing it over
// another row moves it there (above the first row: first; below the last row: last). Any other
// touch is a plain ListView touch.
package com.terlici.dragndroplist;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragNDropListView extends ListView {
    DragNDropSimpleAdapter adapter;
    int dragPosition = INVALID_POSITION;
    View dragView;
    float downY;

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragNDropAdapter(DragNDropSimpleAdapter adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag(ev))
            return true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            if (ev.getActionMasked() != MotionEvent.ACTION_DOWN || !startDrag(ev))
                return super.onTouchEvent(ev);
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragView.setTranslationY(ev.getY() - downY);
                break;
            case MotionEvent.ACTION_UP:
                int from = dragPosition;
                int to = dropPosition((int) ev.getY());
                stopDrag();
                adapter.onItemDrop(from, to);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
        }
        return true;
    }

    boolean startDrag(MotionEvent ev) {
        if (dragPosition != INVALID_POSITION)
            return true;
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (adapter == null || position == INVALID_POSITION)
            return false;
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row.findViewById(adapter.handler);
        if (handle == null)
            return false;
        Rect rect = new Rect();
        handle.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(handle, rect);
        if (!rect.contains((int) ev.getX(), (int) ev.getY()))
            return false;
        dragPosition = position;
        dragView = row;
        downY = ev.getY();
        return true;
    }

    int dropPosition(int y) {
        for (int i = 0; i < getChildCount(); i++)
            if (y < getChildAt(i).getBottom())
                return getFirstVisiblePosition() + i;
        return getCount() - 1;
    }

    void stopDrag() {
        dragView.setTranslationY(0);
        dragView = null;
        dragPosition = INVALID_POSITION;
    }
}
