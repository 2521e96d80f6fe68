/*
 * Parses a server reply into ChannelEntity with Gson. It then checks that getPlaySeq maps each
 * group's playseq string, including a missing one, to the expected PlaySeq.
 */
package com.drateza.obj.entity;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class ChannelEntityTest {

    /** Server codes as NavigationView tags them: 1 p, 2 m, 3 pm, 4 mp; anything else the play default. */
    @Test
    public void getPlaySeq_mapsTheServerCodes() {
        // The fifth group, {}, has no playseq, so its value stays null and must map to P2P_FIRST.
        ChannelEntity entity = new Gson().fromJson("{\"data\":[{\"Group\":["
                + "{\"playseq\":\"1\"},{\"playseq\":\"2\"},{\"playseq\":\"3\"},{\"playseq\":\"4\"},{}]}]}",
                ChannelEntity.class);
        PlaySeq[] expected = {PlaySeq.P2P_ONLY, PlaySeq.M3U8_ONLY, PlaySeq.P2P_FIRST, PlaySeq.M3U8_FIRST, PlaySeq.P2P_FIRST};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ChannelEntity.getPlaySeq(entity.data.get(0).Group.get(i).playseq));
        }
    }
}
