/*
 * Shows the user's own profile screen. It inflates a fixed layout and, once the view exists,
 * requests the "mine" endpoint. The JSON reply is turned into a UserInformationStructure with Gson
 * and kept in mUserStructure.
 */
package com.jalteno.auction.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.jalteno.auction.R;
import com.jalteno.auction.model.UserInformationStructure;
import com.jalteno.auction.utils.NetworkUtils;

import org.json.JSONObject;

public class UserInformationFragment extends BaseFragment {
	
	private UserInformationStructure mUserStructure;

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Sends no query parameters, and the request is tied to this fragment.
		NetworkUtils.getInstance().newGetRequest(this, "mine", null,
				new NetworkUtils.AuctionJSONObjectHandler(getActivity()){
					@Override
					public void onResponse(JSONObject data) {
						// Each reply replaces the previously stored structure.
						mUserStructure = new Gson().fromJson(data.toString(), UserInformationStructure.class);
						mUserStructure.hashCode();
					}
		});
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_user_information, container, false);
	}

}
