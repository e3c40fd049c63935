/*
 * Drives PlasmaLevel's screen against the Plasma billing class, whose catalogue and paid switch
 * the tests set for one item group. The root layout has three buttons at children 0 to 2 and the
 * item list and purchased list at 3 and 4. Clicking a button and idling the main looper either
 * fills a list or shows an alert. The tests check row texts, the purchase dialog's text and the
 * error messages with their codes.
 */
package com.melvinix.rise2fame.unity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.saminapp.rise2fame.R;
import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlasmaLevelTest {
    private static final String GROUP = "100000008752";
    private ViewGroup main;

    @Before
    public void setUp() {
        // Resets the static catalogue and the paid switch, so no state from an earlier test
        // carries over.
        Plasma.setCatalogue(GROUP, null);
        Plasma.setPaid(false);
        PlasmaLevel activity = Robolectric.buildActivity(PlasmaLevel.class).setup().get();
        // The first child of android.R.id.content is the layout the activity set; its children are
        // the buttons and lists indexed below.
        main = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void stock() {
        Plasma.setCatalogue(GROUP, Arrays.asList(
                new ItemInformation("gold", "Gold", "$1", "A bag of gold"),
                new ItemInformation("star", "Star", "$2", "A shining star")));
    }

    /** Clicks one of the three buttons (0 item list, 1 simple purchase, 2 purchased list). */
    private void click(int button) {
        // performClick runs the listener at once; idling then runs anything it queued on the main
        // looper, such as filling a list or showing a dialog.
        main.getChildAt(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays out the list (3 items, 4 purchased) and returns its rows. */
    private ListView list(int index) {
        ListView list = (ListView) main.getChildAt(index);
        // A ListView creates its rows only when it is measured and laid out. At 480 by 800 both
        // rows of a two-item catalogue fit, so getChildCount equals the item count.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Reads the message of the most recently shown alert dialog.
     */
    private static String dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void itemRowsShowTheCatalogueAndUnpaidPurchaseFails() {
        stock();
        click(0);
        ListView items = list(3);
        // Rows follow the catalogue's order, so gold is row 0 and star is row 1.
        assertEquals(2, items.getChildCount());
        View star = items.getChildAt(1);
        assertEquals("Star", text(star, R.id.txvItemName));
        assertEquals("$2", text(star, R.id.txvItemPrice));
        assertEquals("A shining star", text(star, R.id.txvItemDescription));
        assertEquals("Gold", text(items.getChildAt(0), R.id.txvItemName));

        // The purchase button in a row buys that row's item; while unpaid, the dialog reports
        // failure code 1.
        star.findViewById(R.id.btnPurchaseItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Failed to purchase the item (1)", dialog());
    }

    @Test
    public void paidPurchasesShowTheirDialogAndPurchasedRows() {
        stock();
        Plasma.setPaid(true);
        click(0);
        list(3).getChildAt(1).findViewById(R.id.btnPurchaseItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The success dialog's text is kept to compare with the purchased row and with the dialog
        // its click shows.
        String bought = dialog();

        click(2);
        ListView purchased = list(4);
        assertEquals(1, purchased.getChildCount());
        View row = purchased.getChildAt(0);
        assertEquals("Star", text(row, R.id.txvItemName));
        assertEquals("$2", text(row, R.id.txvItemPrice));
        // The test does not set the payment id or the purchase date, so both are read from the
        // purchased row and placed into the expected dialog text.
        assertEquals("Item name: Star\nItem ID: star\nPayment ID: " + text(row, R.id.txvItemDescription)
                + "\nPurchase date: " + text(row, R.id.txvPurchaseDate) + "\nPrice: $2", bought);
        // Clicking a purchased row shows the same details as the purchase dialog.
        purchased.performItemClick(row, 0, 0);
        assertEquals(bought, dialog());

        // Simple Purchase names no item: the stand-in sells the group's first one.
        click(1);
        assertEquals("Item name: Gold", dialog().split("\n")[0]);
    }

    @Test
    public void itemListOfAGroupWithoutCatalogueShowsTheError() {
        click(0);
        // With no catalogue for the group, the item list request fails with code 5 and the list
        // stays empty.
        assertEquals("Failed to retrieve the item list (5)", dialog());
        assertEquals(0, list(3).getChildCount());
    }
}
