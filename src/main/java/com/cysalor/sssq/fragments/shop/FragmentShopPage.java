/*
 * Fills a fixed grid of six shop slots from a list of items and passes taps on them to the owning
 * FragmentShop. setShopItems must run before the view is created, because onViewCreated calls
 * loadUI straight away, and loadUI reads shoptype and shopItems. The shop type decides each slot's
 * text: coin and matchball items show a real price, while question packs and lifelines show a coin
 * price. Question packs can also be marked as owned, and lifelines get an amount ribbon. Slots
 * past the end of the list are hidden. A tap triggers a purchase only when canPurchase accepts the
 * item, and that check reads the isPurchased flags loadUI sets.
 */
package com.cysalor.sssq.fragments.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.customui.SquareRichImage;
import com.cysalor.sssq.fragments.util.FragmentMain;
import com.cysalor.sssq.models.WSShopItem;
import com.zendenia.internal.tools.RWLog;

import java.util.ArrayList;
import java.util.List;

public class FragmentShopPage extends FragmentMain implements View.OnClickListener{
    View view;
    /**
     * Slot i pairs itemViews[i] with resourceIDs[i], resourceRibbonIDs[i] and shopItems.get(i), so
     * the three arrays must stay in the same order.
     */
    SquareRichImage itemViews[] = new SquareRichImage[6];
    int resourceIDs[] = { R.id.item_1 , R.id.item_2 , R.id.item_3 , R.id.item_4 , R.id.item_5 , R.id.item_6 };
    int resourceRibbonIDs[] = { R.id.item_1_ribbon , R.id.item_2_ribbon , R.id.item_3_ribbon , R.id.item_4_ribbon , R.id.item_5_ribbon , R.id.item_6_ribbon };

    /**
     * The list order decides which slot each item lands in, and setShopItems replaces this list
     * with the caller's own list.
     */
    public List<WSShopItem> shopItems = new ArrayList<WSShopItem>();
    private FragmentShop fragmentShop;
    /**
     * Holds one of the type strings loadUI checks. If it were still null when loadUI runs, the
     * equals calls would throw.
     */
    String shoptype;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_shop_pages,container,false);

        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view,savedInstanceState);
        this.view = view;
        // loadUI runs here rather than in onCreateView, so the view field already points at the
        // view the framework passed in.
        loadUI();
    }

    public void loadUI() {

        // Items fill slots in list order. With 4 items, for example, slots 0 to 3 are filled here
        // and the loop below hides slots 4 and 5.
        for (int i = 0; i < shopItems.size(); i++) {
            itemViews[i] = (SquareRichImage) view.findViewById(resourceIDs[i]);
            itemViews[i].setTopText(shopItems.get(i).name);
            if (shoptype.equals("coins")) {
                itemViews[i].setBottomText(shopItems.get(i).realPrice);
            }
            else if (shoptype.equals("matchballs")) {
                itemViews[i].setBottomText(shopItems.get(i).realPrice);

                // The matchball max is read from app state at render time. At 20 or more, the
                // reset item is flagged as purchased, so canPurchase refuses it and a tap does
                // nothing.
                if(((SkySportsApp) getActivity().getApplication()).matchball.max >= 20) {
                    //Players already at a maximum of 20 matchballs own the reset to 20
                    if(shopItems.get(i).id.equals("shop_id.matchball_reset_20")) {
                        shopItems.get(i).isPurchased = true;
                        itemViews[i].setBottomTextDrawable(getResources().getDrawable(R.drawable.questions_right_badge_white));
                        itemViews[i].setBottomText("Owned");
                    }

                    // The refresh label follows the current max: x20 when the max is at least 20,
                    // otherwise x10.
                    if(shopItems.get(i).id.equals("shop_id.matchball_refresh")) {
                        itemViews[i].setTopText("Full Refresh x20");
                    }
                }
                else {
                    if(shopItems.get(i).id.equals("shop_id.matchball_refresh")) {
                        itemViews[i].setTopText("Full Refresh x10");
                    }
                }
            }
            else if (shoptype.equals("questionpacks")) {
                // A pack counts as owned if the user's pack list holds its id or if its coin_value
                // is 0, so free packs always show as owned. Setting isPurchased here is what
                // blocks buying them in onClick.
                if (((SkySportsApp) getActivity().getApplication()).user.question_packs.contains(shopItems.get(i).id) || shopItems.get(i).coin_value == 0) {
                    //Check that players does not already own the item (this can sometimes happen if they uninstall and reinstall the app
                    //or login from a different device)
                    itemViews[i].setBottomTextDrawable(getResources().getDrawable(R.drawable.questions_right_badge_white));
                    itemViews[i].setBottomText("Owned");
                    shopItems.get(i).isPurchased = true;
                }
                else {
                    setCoinValue(shopItems.get(i), itemViews[i]);
                }

            }
            else if (shoptype.equals("lifelines")) {

                setCoinValue(shopItems.get(i), itemViews[i]);

                //Ribbons are picked from the item amount and whether it is a combi item
                if (shopItems.get(i).amount == 1) {
                    ImageView ribbon = (ImageView) view.findViewById(resourceRibbonIDs[i]);
                    if (shopItems.get(i).type.contains("combi")) {
                        ribbon.setImageResource(R.drawable.x1ribbon);
                        ribbon.setVisibility(View.VISIBLE);
                    } else {
                        ribbon.setVisibility(View.INVISIBLE);
                    }

                } else if (shopItems.get(i).amount == 3) {
                    ImageView ribbon = (ImageView) view.findViewById(resourceRibbonIDs[i]);
                    if (shopItems.get(i).type.contains("combi")) {
                        ribbon.setImageResource(R.drawable.x3ribbon);
                    } else {
                        ribbon.setImageResource(R.drawable.x3ribbon_small);
                    }
                    ribbon.setVisibility(View.VISIBLE);

                } else if (shopItems.get(i).amount == 5) {
                    ImageView ribbon = (ImageView) view.findViewById(resourceRibbonIDs[i]);
                    if (shopItems.get(i).type.contains("combi")) {
                        ribbon.setImageResource(R.drawable.x5ribbon);
                    } else {
                        ribbon.setImageResource(R.drawable.x5ribbon_small);
                    }
                    ribbon.setVisibility(View.VISIBLE);

                } else if (shopItems.get(i).amount == 10) {
                    ImageView ribbon = (ImageView) view.findViewById(resourceRibbonIDs[i]);
                    if (shopItems.get(i).type.contains("combi")) {
                        ribbon.setImageResource(R.drawable.x10ribbon);
                    } else {
                        ribbon.setImageResource(R.drawable.x10ribbon_small);
                    }
                    ribbon.setVisibility(View.VISIBLE);
                }
            }

            // Every filled slot gets a click listener, owned items included. Whether a tap buys
            // anything is left to canPurchase in onClick.
            itemViews[i].loadImageFromWeb(shopItems.get(i).image);
            itemViews[i].setOnClickListener(this);
        }

        // Runs from the first unused index to the end, so an empty list hides all six slots.
        for (int i = shopItems.size(); i < itemViews.length; i++) {
           itemViews[i] = (SquareRichImage) view.findViewById(resourceIDs[i]);
           itemViews[i].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Prefers the string queryFuseboxx returns for the item id, parsed as an int, and falls back
     * to the item's own coin_value when that string is null or empty. Math.abs shows a negative
     * value as positive, so "-1500" shows as 1500 with commas. The lookup goes through
     * fragmentShop, so setShopItems must have run first.
     */
    public void setCoinValue(WSShopItem item, SquareRichImage itemView) {
        String coin_value = ((SkySportsApp)fragmentShop.getActivity().getApplication()).queryFuseboxx(item.id);
        if (coin_value != null && !coin_value.isEmpty()) {
            itemView.setBottomText(getInterface().addCommasToNumber(Math.abs(Integer.parseInt(coin_value))));
        } else {
            itemView.setBottomText(getInterface().addCommasToNumber(Math.abs(item.coin_value)));
        }
        itemView.setBottomTextDrawable(getResources().getDrawable(R.drawable.coins_icon));
    }

    /**
     * Call this before the fragment's view is created. The list is stored by reference, not
     * copied.
     */
    public void setShopItems(FragmentShop fragmentShop, List<WSShopItem> shopItems, String shoptype) {
        this.shopItems = shopItems;
        this.fragmentShop = fragmentShop;
        this.shoptype = shoptype;
    }

    @Override
    public void onClick(View v) {

        // Each slot id maps to the same list index. Only filled slots get this listener, so the
        // index exists in shopItems whenever a case runs.
        switch (v.getId()) {
            case R.id.item_1:
                if (canPurchase(shopItems.get(0))) {
                    getInterface().scaleBounceAnim(itemViews[0]);
                    fragmentShop.makePurchase(shopItems.get(0));
                }

                break;
            case R.id.item_2:
                if (canPurchase(shopItems.get(1))) {
                    getInterface().scaleBounceAnim(itemViews[1]);
                    fragmentShop.makePurchase(shopItems.get(1));
                }
                break;
            case R.id.item_3:
                if (canPurchase(shopItems.get(2))) {
                    getInterface().scaleBounceAnim(itemViews[2]);
                    fragmentShop.makePurchase(shopItems.get(2));
                }
                break;
            case R.id.item_4:
                if (canPurchase(shopItems.get(3))) {
                    getInterface().scaleBounceAnim(itemViews[3]);
                    fragmentShop.makePurchase(shopItems.get(3));
                }
                break;
            case R.id.item_5:
                if (canPurchase(shopItems.get(4))) {
                    getInterface().scaleBounceAnim(itemViews[4]);
                    fragmentShop.makePurchase(shopItems.get(4));
                }
                break;
            case R.id.item_6:
                if (canPurchase(shopItems.get(5))) {
                    getInterface().scaleBounceAnim(itemViews[5]);
                    fragmentShop.makePurchase(shopItems.get(5));
                }
                break;
        }
    }

    /**
     * Owned items are refused. The reset item is allowed only while the matchball max is below 20,
     * so a max of 20 gives false. Every other item returns true.
     */
    public boolean canPurchase(WSShopItem item) {
        boolean canPurchase = false;
        //Players can't buy an item they already own
        if (item.isPurchased) {
            canPurchase = false;
        }
        //If the item is a full refresh we need to check if the players matchball count is 20
        else if (item.id.equals("shop_id.matchball_reset_20")) {
            //Players can't buy a full refresh greater than 20
            if (((SkySportsApp) getActivity().getApplication()).matchball.max < 20) {
                canPurchase = true;
            }
        }
        //If it's anything else then its available to buy
        else {
            canPurchase = true;
        }

        return canPurchase;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RWLog.i("CupLobbyPage Destroy");
    }
}
