// Stand-in for the Google Maps / Play services class SupportMapFragment (no renderer; keeps and logs what it is asked to draw).
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment that shows an empty FrameLayout in place of the map and owns one GoogleMap.
 */
public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();
	private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<OnMapReadyCallback>();

	public SupportMapFragment(){
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Nothing is drawn in this view, unlike the real fragment, which renders the map here.
		return new FrameLayout(inflater.getContext());
	}

	/**
	 * Callbacks registered before the fragment was attached get the map now.
	 */
	@Override
	public void onAttach(Context context){
		super.onAttach(context);
		List<OnMapReadyCallback> callbacks = new ArrayList<OnMapReadyCallback>(pendingCallbacks);
		pendingCallbacks.clear();
		for(OnMapReadyCallback callback : callbacks)
			callback.onMapReady(map);
	}

	/**
	 * Hands the map to callback at once if the fragment is attached, otherwise when it is.
	 */
	public void getMapAsync(OnMapReadyCallback callback){
		if(isAdded())
			callback.onMapReady(map);
		else
			pendingCallbacks.add(callback);
	}
}
