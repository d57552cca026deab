/*
 * Drives the start screen through one Retrofit callback whose answer type picks the next step.
 * onCreate asks for the instance, and onResponse then chains the user and the home. List, media
 * and user-group answers come back to the same onResponse from menu choices or from open. Each new
 * request is stored in pendingCall and replaces the previous one. The home is added as a pager and
 * a grid in main_content. Later screens replace them through showFragment with a back-stack entry.
 * Menu item ids 0 to 5 are shared by onCreateOptionsMenu and onOptionsItemSelected, so their
 * orders must match.
 */
package com.telraren.eitvplay.userinterface.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.DefaultMediaList;
import com.telraren.eitvcloudapi.model.GeneralMedia;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Home;
import com.telraren.eitvcloudapi.model.ProgramInfo;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.UserGroupInfoList;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.instance.InstanceInfo;
import com.telraren.eitvcloudapi.model.instance.TypeInfo;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.base.AppBaseActivity;
import com.telraren.eitvplay.player.analytics.AnalyticsTracker;
import com.telraren.eitvplay.player.epg.EpgListener;
import com.telraren.eitvplay.player.epg.MultiEpgFragment;
import com.telraren.eitvplay.ui.media.MediaListFragment;
import com.telraren.eitvplay.ui.media.MediaPagerFragment;
import com.telraren.eitvplay.ui.media.listener.MediaAdapterListener;
import com.telraren.eitvplay.ui.media.listener.MediaPagerListener;
import com.telraren.eitvplay.util.UserHelper;
import com.telraren.powernet.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

/**
 * The start: loads the instance, the user and the home from the server, shows the home as a pager
 * of its first medias above the grid of the others, opens the program guide, and opens a media in
 * the player, or in the subscription screen when the user may not view it. Its options menu opens
 * the list of each kind of media and the plans of a user group.
 */
public class MainActivity extends AppBaseActivity implements Callback, MediaAdapterListener,
        MediaPagerListener, EpgListener {
    /**
     * The medias of the pager; the grid shows the home without them.
     */
    private static final int PAGER_MEDIAS = 4;

    /**
     * The home's pager: it holds only the first medias of the home, so it has no next page.
     */
    public static class HomePagerFragment extends MediaPagerFragment {
        /**
         * No request is made; hiding the progress is the whole answer to the pager's call for more
         * items.
         */
        @Override
        public void loadNextPage() {
            hideProgress();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // A new guide is built on each click and reads the instance at click time, not at
        // onCreate, so it gets the one that onResponse set. Its callback is this activity, so a
        // channel chosen in it reaches onChannelClick.
        findViewById(R.id.main_guide_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiEpgFragment guide = new MultiEpgFragment();
                guide.setInstance(EitvApplication.getCurrentInstance());
                guide.setCallback(MainActivity.this);
                showFragment(guide);
            }
        });
        AnalyticsTracker.getInstance().initialize(this);
        // Starts the chain; its answer reaches onResponse with an Instance body.
        pendingCall = HttpRequester.requestInstance(this);
    }

    /**
     * Instance, then user (none when not signed in), then home.
     */
    @Override
    public void onResponse(Call call, Response response) {
        // Every request made with this as callback lands here, so the body's runtime type decides
        // which step follows.
        if (response.body() instanceof Instance) {
            EitvApplication.setCurrentInstance((Instance) response.body());
            // The options menu only gets items once an instance is set, so it is rebuilt now that
            // one has arrived.
            invalidateOptionsMenu();
            // The user has its own callback: a signed-out answer carries no User, and a null body
            // would fall through every instanceof check below to onFailure.
            pendingCall = HttpRequester.requestUser(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    EitvApplication.setCurrentUser(response.body());
                    // The home is asked for from page 1; its answer comes back to this onResponse
                    // as a Home.
                    pendingCall = HttpRequester.requestHome(MainActivity.this, 1);
                }

                @Override
                public void onFailure(Call<User> call, Throwable throwable) {
                    // Sends the user request's failure to the same error dialog as every other
                    // failure.
                    MainActivity.this.onFailure(call, throwable);
                }
            });
        } else if (response.body() instanceof Home) {
            showHome((Home) response.body());
        } else if (response.body() instanceof DefaultMediaList) {
            MediaListFragment list = new MediaListFragment();
            list.setMediaList((DefaultMediaList) response.body());
            list.setListener(this);
            showFragment(list);
        } else if (response.body() instanceof GeneralMedia) {
            // A GeneralMedia only comes from open's requestMedia, for a media the user may not
            // view. Its info goes to the subscription screen with the user and instance.
            startActivity(subscription().putExtra("mediaInfo", ((GeneralMedia) response.body()).info));
        } else if (response.body() instanceof UserGroupInfoList) {
            // Answer to menu item 5: the group names are offered to pick a plan.
            chooseGroup(((UserGroupInfoList) response.body()).user_groups);
        } else {
            // Also reached by an unsuccessful answer, whose null body matches no type above; the
            // throwable passed is null.
            onFailure(call, null);
        }
    }

    @Override
    public void onFailure(Call call, Throwable throwable) {
        // The throwable is not read, so every failure shows the same general message.
        showErrorDialog(EitvApplication.getCurrentInstance(), getString(R.string.general_fail_message));
    }

    private void showHome(Home home) {
        MediaPagerFragment pager = new HomePagerFragment();
        pager.setListener(this);
        // With 10 medias the pager gets indices 0 to 3. With 2 it gets both, and with none an
        // empty list, so a home shorter than PAGER_MEDIAS never makes subList throw.
        pager.addItems(home.medias.subList(0, Math.min(PAGER_MEDIAS, home.medias.size())));
        MediaListFragment grid = new MediaListFragment();
        grid.setGridMode(true);
        grid.setMediaItems(home.medias);
        grid.setListener(this);
        // Both are added, not replaced, and with no back-stack entry, so they stay as the base
        // that back returns to after showFragment.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_content, pager)
                .add(R.id.main_content, grid)
                .commit();
        AnalyticsTracker.getInstance().sendScreenHit("home", "home");
    }

    /**
     * Plays the media; one the user may not view is asked again with its prices, to subscribe to.
     */
    private void open(GeneralMediaInfo media) {
        User user = EitvApplication.getCurrentUser();
        // The two false flags and the null are passed as they stand. Only the media's security and
        // the current user, which is null when signed out, vary.
        if (UserHelper.canView(false, false, media.security, user, null)) {
            startActivity(new Intent(this, PlayerActivity.class).putExtra("media", media));
        } else {
            // The media is asked for again from page 1; its GeneralMedia answer is sent on to
            // SubscribeActivity by onResponse.
            pendingCall = HttpRequester.requestMedia(this, media.collection, media.id, 1, true, false);
        }
    }

    private Intent subscription() {
        // Both callers add their own extras to this intent: the media info, or the chosen group
        // with the change-card flag.
        return new Intent(this, SubscribeActivity.class)
                .putExtra("user", EitvApplication.getCurrentUser())
                .putExtra("instance", EitvApplication.getCurrentInstance());
    }

    private void chooseGroup(final List<UserGroupInfo> groups) {
        // Names keep the order of groups, so the dialog's which index maps straight back to the
        // group whose id is sent.
        String[] names = new String[groups.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = groups.get(i).name;
        }
        new AlertDialog.Builder(this).setTitle(R.string.subscribe_plan).setItems(names, (dialog, which) ->
                startActivity(subscription().putExtra("userGroupId", groups.get(which).id)
                        .putExtra("showChangeCardButton", true))).show();
    }

    /**
     * One item for each kind of media that the instance has, titled as the instance names it, and
     * one for the user groups' plans.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Instance instance = EitvApplication.getCurrentInstance();
        if (instance != null) {
            InstanceInfo info = instance.instanceInfo;
            // The array order fixes the item ids: video 0, audio 1, embed 2, playlist 3, event 4.
            // A missing kind gets no item but its id is kept, so the ids still match the switch
            // below.
            TypeInfo[] kinds = {info.videoInfo, info.audioInfo, info.embedInfo, info.playlistInfo, info.eventInfo};
            for (int kind = 0; kind < kinds.length; kind++) {
                if (kinds[kind] != null) {
                    menu.add(Menu.NONE, kind, kind, kinds[kind].title);
                }
            }
            // The plans item takes the id after the kinds, 5, which onOptionsItemSelected answers
            // with the user-group request.
            menu.add(Menu.NONE, kinds.length, kinds.length, R.string.subscribe_plan);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Asks for page 1 of the kind chosen, or for the user groups.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each case follows the order of the kinds array in onCreateOptionsMenu.
        switch (item.getItemId()) {
            case 0:
                pendingCall = HttpRequester.requestVideoList(this, 1);
                break;
            case 1:
                pendingCall = HttpRequester.requestAudioList(this, 1);
                break;
            case 2:
                pendingCall = HttpRequester.requestEmbedMediaList(this, 1);
                break;
            case 3:
                pendingCall = HttpRequester.requestPlaylistList(this, 1);
                break;
            case 4:
                pendingCall = HttpRequester.requestEventList(this, 1);
                break;
            case 5:
                pendingCall = HttpRequester.requestUserGroupList(this, 1);
                break;
            default:
                // Ids this menu did not add go to the base activity.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onItemClick(GeneralMediaInfo media) {
        // Grid and list clicks, and pager selections below, all go through open's permission
        // check.
        open(media);
    }

    @Override
    public void onMediaSelected(GeneralMediaInfo item, Object param) {
        open(item);
    }

    /**
     * Tags are ignored here.
     */
    @Override
    public void onTagClick(Object tag) {
    }

    @Override
    public void onChannelClick(ChannelInfo info, int position) {
        // Without a media extra, PlayerActivity reads this channelId and opens the channel.
        startActivity(new Intent(this, PlayerActivity.class).putExtra("channelId", info.id));
    }

    @Override
    public void onProgramClick(ProgramInfo info) {
    }

    /**
     * Shows a screen in place of the home; back returns to it.
     */
    @Override
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void setNavigationVisible(boolean visible) {
        // Lets a shown screen hide the guide button and bring it back.
        findViewById(R.id.main_guide_button).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCookiesCleanup() {
        // The flag and the "signout" value are passed as they stand.
        logout(EitvApplication.getCurrentUser(), false, "signout");
    }
}
