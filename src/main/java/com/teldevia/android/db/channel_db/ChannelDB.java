/*
 * Keeps one process-wide cache of channel groups in a static list and answers channel and group
 * lookups against it through callbacks. Every query method goes through getGroupList. When hasData
 * says the cache is usable, getGroupList hands the cached list to its listener at once. Otherwise
 * it starts a ChannelApi request, filters the reply, stores it in the cache and then passes it on.
 * Results can therefore arrive synchronously or later from the API callback, so callers must
 * handle both. A null or empty cache, or one whose first group has no channels, makes the next
 * query fetch again.
 */
package com.teldevia.android.db.channel_db;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.drateza.obj.entity.ChannelEntity.Channel;
import com.drateza.obj.entity.ChannelEntity.Group;
import com.teldevia.android.api.ChannelApi;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 存放頻道資料
 *
 */
public class ChannelDB
{
    /**
     * Shared by every instance because it is static. It stays null until setData runs or a fetch
     * succeeds.
     */
    private static List<Group> groups;

    /**
     * Stores the list as given, without the filtering of channel-less groups that getGroupList
     * applies to fetched data. Passing null or an empty list makes the next query fetch again.
     */
    public static void setData( List<Group> data )
    {
        groups = data;
    }


    /**
     * 取得符合關鍵字的頻道
     *
     * @param context
     * @param keyword
     * @param listener
     */
    public void  likeChannel( final Context context, final String keyword, final GetChannelsListener listener, final String from )
    {
        // An empty or null keyword gets an empty list at once and fetches nothing.
        if ( TextUtils.isEmpty( keyword ) )
        {
            listener.done( new ArrayList<Channel>() );
        }
        else
        {

            //取得所有頻道資料
            getGroupList( context, new GetDataListener()
            {
                //取得所有頻道資料
                @Override
                public void done( List<Group> data )
                {
                    List<Channel> channels = new ArrayList<>();

                    if ( data == null )
                    {
                        listener.done( channels );
                    }
                    else
                    {


                        // Both sides are upper-cased so the match ignores case: the keyword "news"
                        // matches a channel named "Taiwan News".
                        String upKeyword = keyword.toUpperCase();

                        // Matches are collected in group order, then channel order, so a channel
                        // listed under two groups is returned twice.
                        for ( Group group : data )
                        {
                            if ( group == null )
                            {
                                continue;
                            }

                            //從分類中取所有頻道
                            if ( group.channels != null && !group.channels.isEmpty() )
                            {
                                for ( Channel channel : group.channels )
                                {
                                    if ( channel == null )
                                    {
                                        continue;
                                    }

                                    //檢查頻道名稱是否包含關鍵字
                                    if ( !TextUtils.isEmpty( channel.name ) && channel.name.toUpperCase().contains( upKeyword ) )
                                    {
                                        channels.add( channel );

                                    }
                                }
                            }
                        }

                        // Called whether or not anything matched, so on this path the listener
                        // always receives a list, possibly empty.
                        listener.done( channels );
                    }


                }

            }, from );


        }

    }

    /**
     * 取得所有 18禁 分類底下的頻道
     * @param activity
     * @param listener 可得的所有 18禁 分類底下的頻道
     */
    public void getAdultChannelList(final Context activity, final GetChannelsListener listener, String from )
    {
        //先取得所有頻道資料
        getGroupList( activity, new GetDataListener()
        {
            //取得所有頻道資料
            @Override
            public void done( List<Group> data )
            {

                List<Channel> channels = new ArrayList<>();

                for (Group group : data)
                {

                    //從分類中取所有頻道
                    if ( group.channels != null && !group.channels.isEmpty() )
                    {
                        for ( Channel channel : group.channels )
                        {

                            //檢查pwd_lock是否是萬能鎖
                            if ( channel.pwd_lock == 1 )
                            {
                                channels.add( channel );

                            }
                        }
                    }
                }

                // The listener receives an empty list when no channel qualifies.
                listener.done( channels );

            }

        }, from );


    }


    /**
     * Searches the groups for a channel whose id equals channelId and reports the first match in
     * group order.
     */
    public void getChannelById( final Context activity, final String channelId, final String from, final GetChannelListener listener )
    {

        //先取得所有頻道資料
        getGroupList( activity, new GetDataListener()
        {
            //取得所有頻道資料
            @Override
            public void done( List<Group> data )
            {

                // This reads the static cache rather than the data argument; if the cache is empty
                // the listener gets null.
                if ( groups == null )
                {
                    listener.done( null );
                    return;
                }

                //從取得的資料中找到符合id的頻道
                for ( Group group: groups )
                {


                    if ( group == null
                            || group.channels == null || group.channels.isEmpty() )
                    {
                        continue;
                    }

                    //從分類中找到符合條件的頻道
                    for ( Channel channel : group.channels )
                    {

                        // Only a match calls the listener, and the search stops at the first one
                        // found.
                        if ( channel.id.equals( channelId ) )
                        {

                            listener.done( channel );
                            return;
                        }
                    }
                }

            }

        }, from );

    }


    /**
     * Scans the cached groups in order and reports the first one whose id equals groupId.
     */
    public void getGroupById( final Context activity, final String groupId, final String from, final GetGroupListener listener )
    {

        //先取得所有頻道資料
        getGroupList( activity, new GetDataListener()
        {
            //取得所有頻道資料
            @Override
            public void done( List<Group> data )
            {

                if ( groups == null )
                {
                    listener.done( null );
                    return;
                }

                //從取得的資料中找到符合id的分類
                for ( Group group: groups )
                {

                    // Only a match calls the listener.
                    if ( group.id.equals( groupId ) )
                    {
                        listener.done( group );
                        return;
                    }
                }

            }

        }, from );

    }


    /**
     * Asynchronous form: it loads the groups through getGroupList, then delegates to the list
     * overload below.
     */
    public void getGroupByName( final Context context, final String name, GetGroupListener listener, String from )
    {

        //先取得所有頻道資料
        getGroupList( context, new GetDataListener()
        {
            //取得所有頻道資料
            @Override
            public void done( List<Group> data )
            {
                listener.done( getGroupByName( data, name, from ) );
            }

        }, from );

    }


    /**
     * Synchronous search over the given list. The name must match exactly, including case. It
     * returns the first match, or null when the list is null or nothing matches.
     */
    public Group getGroupByName( List<Group> data, String name, String from )
    {

        if ( data == null )
        {
            return null;
        }

        //取得指定name的分類
        for ( Group group: data )
        {
            if ( group.name.equals( name ) )
            {
                return group;
            }
        }

        return null;
    }


    /**
     * 取得所有頻道資料
     * @param activity
     * @param getDataListener
     */
    public void getGroupList( final Context activity, GetDataListener getDataListener, final String from )
    {

        //檢查本地是否已有頻道資料
        if ( hasData() )
        {
            // Cache hit: the listener runs synchronously, before getGroupList returns.
            if ( getDataListener != null ) getDataListener.done( groups );
        }
        else
        {
            // Cache miss: each call made while the cache is unusable starts its own request tagged
            // with from. The listener runs later, from onChannelsLoaded.
            new ChannelApi( activity )
            {
                @Override
                protected void onChannelsLoaded( List<Group> groups, String debugMsg )
                {


                    // On a null or empty reply the cache stays as it was, a toast is shown and
                    // the caller's listener gets an empty list.
                    if ( groups != null && !groups.isEmpty() )
                    {


                        //有可能收到的頻道資料沒有頻道, 剔除掉這些分類
                        List<Group> validGroups = new ArrayList<Group>();
                        // A reply of three groups, one of them with an empty channel list, stores
                        // only the other two.
                        for ( Group group : groups )
                        {
                            if ( group == null
                            || group.channels == null || group.channels.isEmpty() )
                            {
                                continue;
                            }
                            validGroups.add( group );
                        }


                        // The cache is stored before the listener runs, so callbacks that read the
                        // static field directly, such as those in getChannelById and getGroupById,
                        // see the new data.
                        ChannelDB.groups = validGroups;
                        if ( getDataListener != null ) getDataListener.done( ChannelDB.groups );
                    }
                    else
                    {
                        // The toast uses the context that was passed to getGroupList.
                        Toast.makeText( activity, "取得頻道資料異常", Toast.LENGTH_SHORT ).show();
                        if ( getDataListener != null ) getDataListener.done( new ArrayList<Group>() );
                    }


                }

            }.get( from );
        }


    }


    /**
     * 檢查是否有某數據
     *
     *
     * @return
     */
    public boolean hasData()
    {


        // A null or empty cache counts as missing data.
        if ( groups == null || groups.isEmpty() )
        {

            return false;
        }

        try
        {
            // Only the first group is checked; later groups may still be empty if the list came
            // from setData.
            if ( groups.get( 0 ).channels == null || groups.get( 0 ).channels.isEmpty() )
            {

                return false;
            }
            else
            {

                return true;
            }
        }
        catch ( Exception e )
        {

            // Any exception thrown during the check is treated as having no data.
            return false;
        }
    }

    /**
     * Receives the cache, a freshly filtered list, or an empty list after a failed fetch.
     */
    public interface GetDataListener
    {
        void done( List<Group> groups );
    }


    /**
     * 取得符合該id的頻道
     */
    public interface GetChannelListener
    {
        void done( Channel channel );
    }

    /**
     * 取得所有頻道
     */
    public interface GetChannelsListener
    {
        void done( List<Channel> channels );
    }

    /**
     * 取得符合條件的分類
     */
    public interface GetGroupListener
    {
        void done( Group group );
    }

}
