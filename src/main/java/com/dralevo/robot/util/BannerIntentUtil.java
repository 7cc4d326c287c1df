/*
 * Does its whole job during construction, so a caller creates an instance and drops it. The click
 * upload runs on an io thread, and its result is ignored with failures only logged, so opening the
 * target never waits on it. buildIntent chooses the screen and its extras from link_type, and
 * configDomainName supplies the web page base for type 2 from the stored system configuration.
 */
package com.dralevo.robot.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dralevo.robot.entity.BannerEntity;
import com.dralevo.robot.entity.ConfigEntity;
import com.dralevo.robot.net.repository.CourseRepository;
import com.dralevo.robot.ui.content.albumDetail.AlbumDetailActivity;
import com.dralevo.robot.ui.content.albumList.AlbumListActivity;
import com.dralevo.robot.ui.mine.WebActivity;

import io.reactivex.schedulers.Schedulers;

/**
 * Handles a banner tap in the constructor: records the click for the banner's display area
 * (0 home, 1 discover) and opens the banner's target by link_type, the same targets a push opens:
 * 0 album list of theme link_to, 1 web page link_to, 2 web page DOMAIN_NAME?web_id=link_to,
 * 3 album detail of series link_to. Other types open nothing.
 */
public class BannerIntentUtil {

    public BannerIntentUtil(Context context, int displayArea, BannerEntity.BannerBean banner) {
        // A null context or banner does nothing at all, not even record the click.
        if (context == null || banner == null) {
            return;
        }
        // A banner with no id is not counted but may still open its target.
        if (!TextUtils.isEmpty(banner.banner_id)) {
            // displayArea is sent as its decimal string, so 1 is sent as "1".
            CourseRepository.getInstance().uploadClickRecord(banner.banner_id, String.valueOf(displayArea))
                    .subscribeOn(Schedulers.io())
                    .subscribe(entity -> {
                    }, throwable -> L.d("uploadClickRecord == " + throwable));
        }
        Intent intent = buildIntent(context, banner);
        // By this point the click has already been recorded, even when nothing opens.
        if (intent == null) {
            return;
        }
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs the new-task flag or startActivity can fail.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static Intent buildIntent(Context context, BannerEntity.BannerBean banner) {
        String linkTo = banner.link_to;
        // An empty target gives null before link_type is even looked at.
        if (TextUtils.isEmpty(linkTo)) {
            return null;
        }
        Intent intent = null;
        if ("0".equals(banner.link_type)) {
            intent = new Intent(context, AlbumListActivity.class);
            // Here "common_key" carries the banner name as a title, while for WebActivity the same
            // key carries the url; the key's meaning depends on the target screen.
            intent.putExtra("theme_id", linkTo);
            intent.putExtra("common_key", banner.banner_name);
        } else if ("1".equals(banner.link_type)) {
            intent = new Intent(context, WebActivity.class);
            intent.putExtra("common_key", linkTo);
            intent.putExtra("common_list", banner.banner_name);
        } else if ("2".equals(banner.link_type)) {
            intent = new Intent(context, WebActivity.class);
            // A DOMAIN_NAME of D and a link_to of 12 give the url D?web_id=12.
            intent.putExtra("common_key", configDomainName() + "?web_id=" + linkTo);
            intent.putExtra("common_list", banner.banner_name);
        } else if ("3".equals(banner.link_type)) {
            intent = new Intent(context, AlbumDetailActivity.class);
            // The album detail screen gets only the series id; the banner name is not passed.
            intent.putExtra("series_id", linkTo);
        }
        return intent;
    }

    /**
     * DOMAIN_NAME from the stored system configuration, or "" if it has none.
     */
    private static String configDomainName() {
        ConfigEntity config = SPEngine.getSPEngine().getConfigInfo().getSystemConfig();
        if (config != null && config.config_list != null) {
            for (ConfigEntity.ConfigBean bean : config.config_list) {
                // If the key appears more than once, the first matching entry wins.
                if ("DOMAIN_NAME".equals(bean.config_key)) {
                    return bean.config_value;
                }
            }
        }
        return "";
    }
}
