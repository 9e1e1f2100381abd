/*
 * Robolectric tests that give the web-service request classes canned server answers and check what
 * they make of them: a match list parsed into Match models, an error body turned into a failed
 * response or kept inside the user model, and the URL, content type and UTF-8 body sent with a
 * game update. Every answer is built by answer, so each parse sees the same status and headers and
 * only the JSON differs.
 */
package com.cysalor.sssq.webservice;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.cysalor.sssq.models.Match;
import com.cysalor.sssq.models.WSMatch;
import com.cysalor.sssq.models.WSUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    /**
     * Wraps a JSON string as a successful HTTP 200 response that is not a cached result. The bytes
     * are UTF-8, as the charset in the Content-Type header says, so a non-ASCII name such as Zoë
     * reaches the parser intact.
     */
    private static NetworkResponse answer(String json) {
        return new NetworkResponse(200, json.getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("Content-Type", "application/json; charset=utf-8"), false);
    }

    @Test
    public void matchListTurnsIntoMatchesAndABodyErrorFails() {
        RequestPlayingGames request = new RequestPlayingGames("p1", null, null, "device", "token");
        // The answer holds one match in state T1_P1. Its last_updated is a millisecond count too
        // large for an int, so the parse must keep it as a long.
        Response<WSMatch> ok = request.parseNetworkResponse(answer("{\"timestamp\":\"1\",\"matches\":[{\"_id\":\"m1\","
                + "\"state\":\"T1_P1\",\"last_updated\":1700000000000,\"player_1\":{\"user\":{\"_id\":\"p1\","
                + "\"firstname\":\"Zoë\"},\"score\":2,\"matchRewards\":{\"rewarded\":false}}}]}"));
        assertTrue(ok.isSuccess());
        Match match = ok.result.matches.get(0);
        assertEquals("m1", match._id);
        assertEquals(1700000000000L, match.last_updated);
        assertEquals("Zoë", match.player_1.user.firstname);
        assertEquals(2, match.player_1.score);
        // The test expects T1_P1 to count as the first half of a match.
        assertTrue(match.isFirstHalf());

        // A 200 response whose body carries an error object must come back as a failure with the
        // body's message, not as a parsed WSMatch.
        Response<WSMatch> failed = request.parseNetworkResponse(answer("{\"error\":{\"code\":401,\"message\":\"Session expired\"}}"));
        assertFalse(failed.isSuccess());
        assertEquals("Session expired", failed.error.getMessage());
    }

    @Test
    public void updatePlayerKeepsTheErrorCodeInTheUser() {
        RequestUpdatePlayer request = new RequestUpdatePlayer(null, null, null, "device", "token");
        // Unlike the match list, an error body here still yields a WSUser, and the code lands in
        // its error field.
        WSUser user = request.parseNetworkResponse(answer("{\"error\":{\"code\":409,\"message\":\"Email in use\"}}")).result;
        assertEquals(409, user.error.code);
        // A body with no error key leaves error null.
        assertNull(request.parseNetworkResponse(answer("{\"team_id\":\"LIV\"}")).result.error);
    }

    @Test
    public void bodyIsSentAsUtf8Json() throws Exception {
        Match match = new Match();
        match._id = "m1";
        match.state = "T2_PACK";
        // The match goes in as a JSON element, and its id is passed again, separately; the test
        // expects that id to end the URL.
        RequestUpdateGame request = new RequestUpdateGame(null, null, match.toJsonElement(), "device", "token", "m1");
        assertTrue(request.getUrl().endsWith(Path.GAME + "/m1"));
        assertEquals("application/json", request.getBodyContentType());
        // Decoding the body as UTF-8 and reading it back with the request's own Gson checks that
        // the state survives the round trip.
        Match sent = request.getGson().fromJson(new String(request.getBody(), StandardCharsets.UTF_8), Match.class);
        assertEquals("T2_PACK", sent.state);
        // A request built without a body answers null from getBody.
        assertNull(new RequestLogout(null, null, "device", "token").getBody());
    }
}
