/*
 * Decides whether a channel can be entered from its Coin requirements, comparing required amounts
 * with balances read from SPman. check is the entry point: a null coin or zero costs pass, lock 0
 * asks for the rule, lock 1 compares balances, and any other lock passes. inTime separately tests
 * whether the current time lies in the coin's start to end window.
 */
package com.teldevia.android.coin;

import android.content.Context;
import android.text.TextUtils;

import com.teldevia.android.tools.SPman;
import com.teldevia.base.MLogKt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CoinMan {

    /**
     * G and P mean gold and point, N means the balance is short and E means it is enough. The _S
     * codes come only from the branch where both amounts are checked, for example GEPN_S means
     * gold is enough and point is short.
     */
    public enum CHECK_RESPONSE {
        PASS,
        ASK_RULE,
        GN,
        GE,
        PN,
        PE,
        GNPE_S,
        GEPN_S,
        GPN_S,
        GPE_S
    }

    /**
     * 检查任务
     * @param context context
     * @param coin Coin
     */
    public static CHECK_RESPONSE check(Context context, Coin coin){
        // A null coin is treated as having no requirement.
        if ( coin == null)
            return CHECK_RESPONSE.PASS;

        MLogKt.log(CoinMan.class.getSimpleName(), coin.channelName + " gold:" + coin.gold_coin + " point:" + coin.point_coin + " coin_Lock:" + coin.coin_lock + " start:" + coin.start_time + " " + "end:" + coin.end_time, 1);
        if (canPass(coin))
            return CHECK_RESPONSE.PASS;

        // Reached only when at least one cost is nonzero.
        switch (coin.coin_lock) {
            case 0:
                return CHECK_RESPONSE.ASK_RULE;
            case 1:
                return checkCoin(context, coin);
            default:
                return CHECK_RESPONSE.PASS;
        }

    }

    /**
     * The gold-only branch needs gold above 0 and point exactly 0. For example, gold 10, point 0
     * and a balance of 8 gives GN. Both costs positive, or any negative cost, falls to the
     * combined branch.
     */
    public static CHECK_RESPONSE checkCoin(Context context, Coin coin){
        boolean hasGold;
        boolean hasPoint;

        if (  coin.gold_coin > 0 &&  coin.point_coin == 0){
            //only gold
            hasGold = hasGold(coin);
            if(!hasGold) {
                MLogKt.log(CoinMan.class.getSimpleName(), "金幣不足 (gold coin only)", 1);
                return CHECK_RESPONSE.GN;
            } else {
                MLogKt.log(CoinMan.class.getSimpleName(), "金幣充足 (gold coin only)", 1);
                return CHECK_RESPONSE.GE;
            }
        }else if (  coin.point_coin > 0 &&  coin.gold_coin == 0){
            //only point

            hasPoint = hasPoint(coin);
            if (!hasPoint) {
                MLogKt.log(CoinMan.class.getSimpleName(),"點數不足 (point coin only)", 1);
                return CHECK_RESPONSE.PN;
            } else {
                MLogKt.log(CoinMan.class.getSimpleName(),"點數充足 (point coin only)", 1);
                return CHECK_RESPONSE.PE;
            }
        }else {

            // gold and point
            hasGold = hasGold(coin);
            hasPoint = hasPoint(coin);

            // Both short gives GPN_S, gold only enough gives GEPN_S, point only enough gives
            // GNPE_S, and both enough gives GPE_S.
            if ( !hasGold && !hasPoint){

                return CHECK_RESPONSE.GPN_S;
            }else if ( hasGold && !hasPoint) {

                return CHECK_RESPONSE.GEPN_S;
            }else if ( !hasGold && hasPoint) {

                return CHECK_RESPONSE.GNPE_S;
            }else {

                return CHECK_RESPONSE.GPE_S;
            }
        }
    }

    /**
     * True only when both costs are exactly zero; negative costs do not pass here.
     */
    public static boolean canPass(Coin coin) {
        if ( coin.gold_coin == 0 && coin.point_coin == 0 )
            return true;
        else
            return false;
    }
    public static boolean hasGold(Coin coin) {
        // A balance equal to the cost counts as enough, for example 10 against 10 is true.
        if ( SPman.getGoldCoin() >= coin.gold_coin )
            return true;
        else
            return false;
    }

    public static boolean hasPoint(Coin coin) {
        if (SPman.getPointCoin() >= coin.point_coin)
            return true;
        else
            return false;
    }

    /**
     * 是否在開始與結束時間之內，未設定或無法解析的時間視為不限
     */
    public static boolean inTime(Coin coin) {
        String s = coin.start_time;
        String e = coin.end_time;

        // The pattern has no time zone, so strings are read in the device's default zone.
        SimpleDateFormat dtfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // The calendar starts at the current time, so each branch reads now before setTime
        // overwrites it.
        Calendar calendar = Calendar.getInstance();

        Date st1 = null;

        Date e1 = null;

        // Entered when at least one bound is empty; if both are empty the window is unlimited.
        if (TextUtils.isEmpty(s) || TextUtils.isEmpty(e)) {
            if (!TextUtils.isEmpty(s) && TextUtils.isEmpty(e)) {

                try {
                    st1 = dtfm.parse(s);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }

                if (st1 == null)
                    return true;

                long now = calendar.getTimeInMillis();
                calendar.setTime(st1);
                long s1 = calendar.getTimeInMillis();

                // The start is inclusive: start 10:00:00 and now 10:00:00 gives true.
                return now >= s1;

            } else if (TextUtils.isEmpty(s) && !TextUtils.isEmpty(e)) {

                try {
                    e1 = dtfm.parse(e);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }

                if (e1 == null)
                    return true;

                long now = calendar.getTimeInMillis();
                calendar.setTime(e1);
                long e2 = calendar.getTimeInMillis();

                // The end is exclusive: now equal to the end gives false.
                return now < e2;

            } else {
                return true;
            }
        } else {

            // If the start fails to parse, the end is never parsed. If only the end fails, e1
            // stays null. Either way the null check below returns true.
            try {
                st1 = dtfm.parse(s);
                e1 = dtfm.parse(e);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }

            if (st1 == null || e1 == null)
                return true;

            long now = calendar.getTimeInMillis();
            calendar.setTime(st1);
            long s1 = calendar.getTimeInMillis();
            calendar.setTime(e1);
            long e2 = calendar.getTimeInMillis();

            // With a start of 10:00 and an end of 12:00, now 11:59 gives true and now 12:00 gives
            // false.
            return now >= s1 && now < e2;
        }
    }


}
