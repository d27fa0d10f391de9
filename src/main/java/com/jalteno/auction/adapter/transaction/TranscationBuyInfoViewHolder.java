/*
 * Binds the header of a buyer-side transaction group. The group name and auction title open
 * AbsMsgTeamActivity for the header's group id, and the contact label opens PersonalInfoActivity
 * for the opposite party's uid.
 */
package com.jalteno.auction.adapter.transaction;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.PersonalInfoActivity;
import com.jalteno.auction.activity.message.AbsMsgTeamActivity;
import com.jalteno.auction.model.TranscationBuyHeaderInfo;

public class TranscationBuyInfoViewHolder extends RecyclerView.ViewHolder {

    private TextView oppositeName;
    private TextView oppositeDesc;
    private TextView oppositeContact;

    public TranscationBuyInfoViewHolder(View itemView) {
        super(itemView);
        oppositeName = (TextView) itemView.findViewById(R.id.group_name);
        oppositeDesc = (TextView) itemView.findViewById(R.id.group_anno);
        oppositeContact = (TextView) itemView.findViewById(R.id.group_contact);
    }

    /**
     * Listeners are rebuilt on each bind, so they capture the header currently bound to this
     * recycled holder. The group id is passed as a string through String.valueOf.
     */
    public void onBind(final TranscationBuyHeaderInfo transcationBuyHeaderInfo, int auctionType) {
        View.OnClickListener groupClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentJoin = new Intent(v.getContext(), AbsMsgTeamActivity.class);
                intentJoin.putExtra("group_id", String.valueOf(transcationBuyHeaderInfo.getGroupId()));
                v.getContext().startActivity(intentJoin);
            }
        };
        // For auctionType 2 or 3 the name is hidden but still gets the click listener; the visible
        // description is then the only way into the group.
        if (auctionType == 2 || auctionType == 3) {
            oppositeName.setVisibility(View.GONE);
        } else {
            oppositeName.setVisibility(View.VISIBLE);
            oppositeName.setText(transcationBuyHeaderInfo.getGroupName());
        }

        oppositeDesc.setText(transcationBuyHeaderInfo.getAuctionTitle());

        oppositeName.setOnClickListener(groupClickListener);
        oppositeDesc.setOnClickListener(groupClickListener);
        oppositeContact.setText("联系卖家");

        oppositeContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), PersonalInfoActivity.class);
                intent.putExtra("uid", transcationBuyHeaderInfo.getOppositeId());
                v.getContext().startActivity(intent);
            }
        });
    }
}
