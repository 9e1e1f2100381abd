/*
 * Robolectric tests of the club shop that drive its screens by clicks and compare the app's state
 * with the account that a fresh server login returns. The helpers open a shop of a given type from
 * the select menu, buy an item by confirming its dialog, and grant or remove items on the server
 * with a zero-cost purchase request before the app launches. Real-money purchases depend on
 * IabHelper's paid flag. A test can turn the flag on, and it is turned off again after every test
 * so later tests find purchases unpaid.
 */
package com.cysalor.sssq.shop;

import android.os.Looper;
import android.widget.TextView;

import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.customui.PillButton;
import com.cysalor.sssq.fragments.shop.FragmentShop;
import com.cysalor.sssq.fragments.shop.FragmentShopSelect;
import com.cysalor.sssq.h2h.PlayersAppTest;
import com.cysalor.sssq.models.WSUser;
import com.cysalor.sssq.webservice.RequestLogin;
import com.cysalor.sssq.webservice.RequestPostPurchase;
import com.google.gson.JsonObject;
import com.inappbilling.util.IabHelper;

import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopTest extends PlayersAppTest {

    @After
    public void unpaid() {
        IabHelper.setPurchasesPaid(false);
    }

    private String pill(int id) {
        return ((PillButton) activity.findViewById(id)).getText().toString();
    }

    private void openShop(int button, String type) {
        // The select menu is opened only when it is not already on top, so the helper works both
        // from the lobby and after backing out of a shop.
        if (!(top() instanceof FragmentShopSelect)) {
            click(R.id.shop);
            waitForScreen(FragmentShopSelect.class);
        }
        click(button);
        waitForScreen(FragmentShop.class);
        // The "shoptype" argument of the opened screen shows which shop the button chose.
        assertEquals(type, top().getArguments().getString("shoptype"));
        // Items appear after the screen does, so the helper waits until the first one is shown.
        idleUntil("the shop's pages", () -> shown(R.id.item_1));
    }

    private String bottomText(int item) {
        return ((TextView) activity.findViewById(item).findViewById(R.id.rich_square_bottom_text)).getText().toString();
    }

    /** Taps a shop item and confirms the dialog; answers the confirm button's label. */
    private String buy(int item) {
        click(item);
        // The label is read before the click because confirming closes the dialog.
        String price = dialogText(R.id.dialog_positive_primary);
        clickDialog(R.id.dialog_positive_primary);
        return price;
    }

    /** The player's account as the server keeps it (a fresh login). */
    private WSUser onServer(WSUser who) {
        return call((e, l) -> new RequestLogin(e, l, who.email, "password1", "device"));
    }

    private void give(WSUser who, String item, int amount) {
        JsonObject body = new JsonObject();
        body.addProperty("id", item);
        // A coin_value of 0 makes the grant free, and a negative amount takes items away.
        body.addProperty("coin_value", 0);
        body.addProperty("amount", amount);
        this.<WSUser>call((e, l) -> new RequestPostPurchase(e, l, body, "device", who.token));
    }

    @Test
    public void j34_clubShopMenuShowsTheCountsAndOpensEachShop() {
        registerInApp("Uma");
        launchToLobby();
        click(R.id.shop);
        waitForScreen(FragmentShopSelect.class);
        // The coin pill shows the count with UK thousands separators. A new player holds 10 match
        // balls.
        assertEquals(String.format(Locale.UK, "%,d", app().user.coins), pill(R.id.coin_view));
        assertEquals("10", pill(R.id.match_ball_view));
        openShop(R.id.lifeline_button, "lifelines");
        assertEquals(activity.getString(R.string.SHOP_SCREEN_BTN_LIFELINES), ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("300", bottomText(R.id.item_1));
        activity.onBackPressed();
        waitForScreen(FragmentShopSelect.class);
        openShop(R.id.questionpack_button, "questionpacks");
        assertEquals("Owned", bottomText(R.id.item_1));   // a free pack
    }

    @Test
    public void j35_realMoneyPurchaseFailsUnpaidAndCreditsCoinsAndMatchBallsWhenPaid() {
        WSUser me = registerInApp("Vic");
        // Taking 7 of the 10 match balls leaves 3, which the match-ball shop checks later.
        give(me, SkySportsApp.ITEM_MATCHBALL, -7);
        launchToLobby();
        int coins = app().user.coins;
        openShop(R.id.coins_button, "coins");
        // For a coin pack, the confirm button shows the item's real-money price.
        assertEquals(app().shop_coins.get(0).realPrice, buy(R.id.item_1));
        idleUntil("the store's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        // An unpaid purchase ends in a toast and credits nothing.
        assertEquals("Purchase not paid.", ShadowToast.getTextOfLatestToast());
        assertEquals(coins, app().user.coins);

        IabHelper.setPurchasesPaid(true);
        buy(R.id.item_1);
        // Once paid, the first pack adds 1000 coins. runUntil then waits for the pill's counting
        // display to reach the formatted total.
        idleUntil("the coins", () -> app().user.coins == coins + 1000);
        runUntil("the count up", () -> pill(R.id.coin_view).equals(String.format(Locale.UK, "%,d", coins + 1000)));
        assertEquals(coins + 1000, onServer(me).coins);

        // Tapping the match-ball pill opens the shop on the refill item.
        click(R.id.match_ball_view);
        waitForScreen(FragmentShop.class);
        idleUntil("the shop's pages", () -> shown(R.id.item_1));
        assertEquals("Full Refresh x10", ((TextView) activity.findViewById(R.id.item_1).findViewById(R.id.rich_square_top_text)).getText().toString());
        assertEquals(3, app().matchball.amount);
        buy(R.id.item_1);
        // The refill sets the count to 10 rather than adding 10 to the 3 held, first on the server
        // and then in the app and its pill.
        idleUntil("the refill on the server", () -> onServer(me).matchball.amount == 10);
        idleUntil("the refill in the app", () -> app().matchball.amount == 10 && pill(R.id.match_ball_view).equals("10"));
    }

    @Test
    public void j36_lifelinesAndQuestionPacksAreBoughtWithCoins() {
        WSUser me = registerInApp("Wes");
        // The 1500 extra coins cover both purchases: 300 for lifelines plus 1000 for the pack,
        // 1300 taken in all.
        give(me, SkySportsApp.ITEM_COINS, 1500);
        launchToLobby();
        int coins = app().user.coins;
        openShop(R.id.lifeline_button, "lifelines");
        assertEquals("300 Coins", buy(R.id.item_1));
        // Buying the first lifeline item is expected to leave six 50/50 lifelines.
        idleUntil("the lifelines", () -> app().user.lifelines_50 == 6);
        assertEquals(coins - 300, app().user.coins);
        activity.onBackPressed();
        waitForScreen(FragmentShopSelect.class);
        openShop(R.id.questionpack_button, "questionpacks");
        assertEquals("1,000 Coins", buy(R.id.item_3));
        idleUntil("the pack", () -> bottomText(R.id.item_3).equals("Owned"));
        assertTrue(app().user.question_packs.contains("shop_id.qp_world_cup"));
        WSUser server = onServer(me);
        assertEquals(coins - 1300, server.coins);
        assertEquals(6, server.lifelines_50);
        assertTrue(server.question_packs.contains("shop_id.qp_world_cup"));
        click(R.id.item_3);                               // owned: no second purchase
        assertTrue(dialog() == null || !dialog().isShowing());
    }

    @Test
    public void coinItemWithoutAConfiguredPriceAsksTheItemsOwn() {
        registerInApp("Zed");
        launchToLobby();
        // With the configured price for shop_id.50_50_3 set to null, item_1 still shows 300 and
        // its dialog still asks for 300 Coins, so the item's own price is used.
        app().config.put("shop_id.50_50_3", null);           // left out of the game configuration
        openShop(R.id.lifeline_button, "lifelines");
        assertEquals("300", bottomText(R.id.item_1));
        click(R.id.item_1);
        assertEquals("300 Coins", dialogText(R.id.dialog_positive_primary));
    }

    @Test
    public void notEnoughCoins_offersTheCoinShopAndBuysNothing() {
        WSUser me = registerInApp("Xan");
        launchToLobby();
        int coins = app().user.coins;
        openShop(R.id.questionpack_button, "questionpacks");
        buy(R.id.item_4);                                 // Legends, 1,500 coins
        // Instead of buying, the shop shows a Not Enough Coins dialog whose positive button opens
        // the coins shop.
        assertEquals("Not Enough Coins", dialogText(R.id.dialog_title));
        clickDialog(R.id.dialog_positive_primary);
        waitForScreen(FragmentShop.class);
        assertEquals("coins", top().getArguments().getString("shoptype"));
        // Neither the coins nor the packs on the server change.
        assertEquals(coins, onServer(me).coins);
        assertTrue(!onServer(me).question_packs.contains("shop_id.qp_legends"));
    }

    @Test
    public void j37_matchBallTimerCountsDownAndAddsABall() {
        WSUser me = registerInApp("Yul");
        // Removing all 10 balls starts the refill timer.
        give(me, SkySportsApp.ITEM_MATCHBALL, -10);
        launchToLobby();
        click(R.id.shop);
        waitForScreen(FragmentShopSelect.class);
        // While empty, the pill shows an m:ss countdown instead of a count. The pattern accepts
        // 0:00 to 14:59, or 15:00 exactly.
        idleUntil("the countdown", () -> pill(R.id.match_ball_view).matches("\\d+:\\d\\d"));
        assertTrue(pill(R.id.match_ball_view), pill(R.id.match_ball_view).matches("(1[0-4]|\\d):\\d\\d|15:00"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));   // a ball every 15 minutes, on the server as in the app
        // Sixteen idle minutes pass one 15-minute mark, so exactly one ball has been added.
        assertEquals(1, app().matchball.amount);
        idleUntil("the count", () -> pill(R.id.match_ball_view).equals("1"));
    }
}
