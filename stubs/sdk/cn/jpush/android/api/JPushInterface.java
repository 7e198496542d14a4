// Stand-in for the JPush push SDK, which no registry serves and which needs JPush's servers: the
// alias is accepted at once and reported with code 0.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        callback.gotResult(0, alias, tags);
    }
}
