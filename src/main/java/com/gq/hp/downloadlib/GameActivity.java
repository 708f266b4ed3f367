/*
 * Shows the game view and, below it, a three-column grid of recommended games passed in through
 * the "recgame" parcelable list extra. Only ids that the game SDK reports through hasGame are
 * shown, and tapping one starts that H5 game. When the extra is missing or empty, or none of its
 * ids are known, the heading and grid are hidden. onCreate must find the views in initView before
 * initData uses them. onResume and onPause mark the page as h5game for the analytics agent.
 */
package com.gq.hp.downloadlib;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.GameView;
import com.gq.hp.downloadlib.adapter.RecommendAdapter;
import com.gq.hp.downloadlib.model.PushBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class GameActivity extends AppCompatActivity {
    private static final String TAG = "GameActivity";
    private TextView recommend_tv;
    private RecyclerView rv;
    private GameView gameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        // Below Lollipop only a warning toast is shown; setup still continues.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Toast.makeText(GameActivity.this, "不支持低版本，仅支持android 5.0或以上版本!", Toast.LENGTH_LONG).show();
        }
        // Called before loadRecGame consults hasGame for each recommended id.
        CmGameSdk.getGameInfoList();
        initView();
        initData();
    }



    private void initData() {
        gameView.inflate(this);

        Intent intent = getIntent();
        // Null when the launching intent carries no such extra, which the check below treats like
        // an empty list.
        ArrayList<PushBean.RecGameBean> recGameBeans = intent.getParcelableArrayListExtra("recgame");


        if (recGameBeans == null || recGameBeans.size() == 0) {
            recommend_tv.setVisibility(View.GONE);
            rv.setVisibility(View.GONE);
            return;
        }

        loadRecGame(recGameBeans);

    }

    private void initView() {
        gameView = findViewById(R.id.gameView);
        rv = findViewById(R.id.recommend_rv);
        recommend_tv = findViewById(R.id.recommend_tv);
    }


    /**
     * 加载推荐游戏，只保留SDK中存在的游戏
     *
     * @param list
     */
    private void loadRecGame(ArrayList<PushBean.RecGameBean> list) {

        // Only the ids of known games reach the adapter; list order is kept.
        ArrayList<String> mlist = new ArrayList<String>();
        for (PushBean.RecGameBean rec : list) {
            if (CmGameSdk.hasGame(rec.getGame_id())) {
                mlist.add(rec.getGame_id());
            }
        }

        if (mlist.size() == 0) {
            recommend_tv.setVisibility(View.GONE);
            rv.setVisibility(View.GONE);
            return;
        }

        //使用gridlayout布局
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        // Each cell's click reports its game id through the ItemClick set below.
        RecommendAdapter adapter = new RecommendAdapter(this, mlist);
        rv.setLayoutManager(gridLayoutManager);
        rv.setAdapter(adapter);

        adapter.setItemClick(new RecommendAdapter.ItemClick() {
            @Override
            public void onClick(String gameId) {
                // gameId 游戏id 是点此游戏条目的id
                //另外开启h5游戏activity
                CmGameSdk.startH5Game(gameId);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("h5game");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page before the pause call, the reverse of onResume, which starts it after
        // resume.
        MobclickAgent.onPageEnd("h5game");
        MobclickAgent.onPause(this);
    }

}
