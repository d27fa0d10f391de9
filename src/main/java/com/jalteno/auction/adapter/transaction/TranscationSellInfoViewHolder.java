/*
 * Binds a seller-side header row. It looks up the three text views once, in the constructor. Each
 * bind fills in the counterpart's name and the auction title. All three views share one listener
 * that opens PersonalInfoActivity for the counterpart's id.
 */
package com.jalteno.auction.adapter.transaction;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.PersonalInfoActivity;
import com.jalteno.auction.model.TranscationSellHeaderInfo;

public class TranscationSellInfoViewHolder extends RecyclerView.ViewHolder {

    private TextView oppositeName;

    private TextView oppositeDesc;

    private TextView oppositeContact;

    public TranscationSellInfoViewHolder(View itemView) {
        super(itemView);
        this.oppositeName = (TextView) itemView.findViewById(R.id.group_name);
        this.oppositeDesc = (TextView) itemView.findViewById(R.id.group_anno);
        this.oppositeContact = (TextView) itemView.findViewById(R.id.group_contact);
    }

    public void onBind(final TranscationSellHeaderInfo transcationSellHeaderInfo) {

        // One listener is built per bind and captures the info passed in, so after a rebind every
        // click uses the latest data.
        View.OnClickListener sellerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), PersonalInfoActivity.class);
                // Uses the same "uid" extra key as Launcher.startPersonalInfoActivity.
                intent.putExtra("uid", transcationSellHeaderInfo.getOppositeId());
                v.getContext().startActivity(intent);
            }
        };
        oppositeName.setText(transcationSellHeaderInfo.getOppositeName());
        oppositeDesc.setText(transcationSellHeaderInfo.getAuctionTitle());
        oppositeName.setOnClickListener(sellerClickListener);
        oppositeDesc.setOnClickListener(sellerClickListener);
        // The contact label is a fixed literal, not taken from the header info, and clicking it
        // opens the same profile as the name.
        oppositeContact.setText("联系买家");
        oppositeContact.setOnClickListener(sellerClickListener);
    }
}
