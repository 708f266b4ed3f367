/*
 * Binds a list of game ids to RecyclerView rows: each bind looks the id up in CmGameSdk for name,
 * icon and play count, loads the icon with Glide, and reports taps through the ItemClick callback
 * with that id.
 */
package com.gq.hp.downloadlib.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.gq.hp.downloadlib.R;

import java.util.ArrayList;

//游戏大厅的adpter
public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendVH> {
    private Context mContext;
    /**
     * Held by reference, not copied, so later changes to the caller's list need a notify call on
     * the adapter before rows reflect them.
     */
    private ArrayList<String> mGameIds;
    private ItemClick itemClick;

    public RecommendAdapter(Context context, ArrayList<String> gameIds) {
        mContext = context;
        mGameIds = gameIds;
    }

    @NonNull
    @Override
    public RecommendVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater from = LayoutInflater.from(mContext);
        View item = from.inflate(R.layout.item_recommend, parent, false);
        return new RecommendVH(item);
    }

    @Override
    public void onBindViewHolder(@NonNull RecommendVH holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return mGameIds == null ? 0 : mGameIds.size();
    }

    class RecommendVH extends RecyclerView.ViewHolder {
        private ImageView pic;
        private TextView name, num;



        public RecommendVH(@NonNull View itemView) {
            super(itemView);
            pic = itemView.findViewById(R.id.item_recommend_pic);
            name = itemView.findViewById(R.id.item_recommend_name);
            num = itemView.findViewById(R.id.item_recommend_num);
        }

        public void setData(int position) {
            // Data is fetched from CmGameSdk on every bind, not cached, so a recycled row always
            // shows the game of its new position.
            String gameId = mGameIds.get(position);
            GameInfo gameInfo = CmGameSdk.getGameInfoByGameId(gameId);
            int playNums = CmGameSdk.getGamePlayNumbers(gameId);
            Glide.with(mContext).load(gameInfo.getIconUrl()).into(pic);
            name.setText(gameInfo.getName());
            num.setText(playNums + "人在玩");
            // The listener is replaced on every bind because rows are reused; itemClick is read at
            // tap time, so setItemClick can be called after rows are bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClick != null) {
                        itemClick.onClick(gameId);
                    }
                }
            });
        }
    }

    public void setItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public interface ItemClick {
        void onClick(String gameId);
    }
}
