/*
 * A vertical list that accepts only OrderEntry children. It can move the selected entry with
 * ViewFactory.moveView, renumber that entry and its neighbour, and collect the String tags of
 * entries into lists. A child's String tag serves as its identifier; checked state comes from the
 * entry's CheckView, while the move to renumber comes from the view's selected state. Each move
 * reports the entry and a checked or unchecked flag to the Callback.
 */
package com.ixvoza.onm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.ViewFactory;

public class OrderGroup extends LinearLayout {
	private Callback callback;

	public OrderGroup(Context context) {
		super(context);
	}

	public OrderGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OrderGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Passes true to moveView, then tells the callback the entry was checked. A null entry is
	 * ignored.
	 */
	private void notifyChecked(View entry) {
		if (entry == null)
			return;

		ViewFactory.moveView(getContext(), this, entry, true);

		if (callback != null)
			callback.onEntryChanged(this, entry, true);
	}

	/**
	 * Same as notifyChecked but passes false to moveView and reports the entry as unchecked.
	 */
	private void notifyUnchecked(View entry) {
		if (entry == null)
			return;

		ViewFactory.moveView(getContext(), this, entry, false);

		if (callback != null)
			callback.onEntryChanged(this, entry, false);
	}

    /**
     * Acts on the first selected child only: it is moved with notifyChecked, then numbered from
     * its new place, and the child after it gets the next number. Positions are 1-based: a child
     * now at index 1 shows 2 and the one at index 2 shows 3.
     */
    public synchronized void renumberFromSelected() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.isSelected()) {
            	notifyChecked(child);
            	
                // The index is read again after the move because moveView may have changed the
                // child's place.
                int index = indexOfChild(child) + 1;
                if(child instanceof OrderEntry){
                	((OrderEntry)child).setPosition(index);
                }
                
                // Past the end getChildAt returns null, and the instanceof check below skips it.
                child = getChildAt(index);            
                if (child instanceof OrderEntry)
                	((OrderEntry)child).setPosition(index + 1);
                
                
                break;
            }
        }
    }
    
    public boolean isFirstChild(View child) {
    	int number = getChildCount();
    	
    	return (number > 0) && (indexOfChild(child) == 0);
    }
    
    public boolean isLastChild(View child) {
    	int number = getChildCount();
    	
    	return (number > 0) && (indexOfChild(child) == (number - 1));
    }

    /**
     * Each addView overload adds only OrderEntry views; any other view is dropped without an
     * error.
     */
    @Override
    public void addView(View child) {
    	if (child instanceof OrderEntry)
    		super.addView(child);
    }
    
    @Override
    public void addView(View child, int index) {
    	if (child instanceof OrderEntry)
    		super.addView(child, index);
    }
    
    @Override
    public void addView(View child, int width, int height) {
    	if (child instanceof OrderEntry)
    		super.addView(child, width, height);
    }
    
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
    	if (child instanceof OrderEntry)
    		super.addView(child, index, params);
    }
    
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
    	if (child instanceof OrderEntry)
    		super.addView(child, params);
    }

    /**
     * Mirror of renumberFromSelected using notifyUnchecked: the moved child at index i shows i+1
     * and the child before it shows i. Example: a child that ends up at index 2 shows 3 and the
     * one at index 1 shows 2.
     */
    public synchronized void renumberFromSelectedReversed() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.isSelected()) {
            	notifyUnchecked(child);
            	
                int index = indexOfChild(child);
                if(child instanceof OrderEntry){
                	((OrderEntry)child).setPosition(index + 1);
                }
                
                // For a child at index 0 this asks for index -1; getChildAt then returns null and
                // the update is skipped.
                child = getChildAt(index - 1);
                if (child instanceof OrderEntry)
                	((OrderEntry)child).setPosition(index);
                
                
                break;
            }
        }
    }

	public Callback getCallback() {
		return callback;
	}

	/**
	 * Returns the String tags of checked entries in child order; entries with no String tag are
	 * left out.
	 */
	protected List<String> getCheckedElements() {
		List<String> result = new ArrayList<String>();

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (!(child instanceof OrderEntry))
				continue;

			OrderEntry entry = (OrderEntry) child;
			if (!entry.isChecked())
				continue;

			Object data = entry.getTag();
			if (data instanceof String) {
				String simId = (String) data;
				result.add(simId);
			}
			
		}

		return result;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}
	
	/**
	 * Both lists are cleared and refilled: order gets every String-tagged entry in child order,
	 * sequence only the checked ones. If either list is null, nothing is cleared or filled.
	 */
	public void setSequenceAndOrder(List<String> sequence, List<String> order){
		if(sequence==null) return;
		if(order==null) return;
		sequence.clear();
		order.clear();
		int count = getChildCount();

		for(int i=0;i<count;i++){
			View child = getChildAt(i);
			if (!(child instanceof OrderEntry))
				continue;
			
			OrderEntry entry = (OrderEntry)child;
			Object data = entry.getTag();
			if(!(data instanceof String)) continue;
			
			String subId = (String) data;
			if(entry.isChecked()){
				sequence.add(subId);
			}
			order.add(subId);
		}
	}

	public interface Callback {
		public void onEntryChanged(OrderGroup parent, View child,
				boolean checked);
	}
}
