/*
 * Checks the contact-us screen: it waits for the area line and phone number to load, then checks
 * the QQ and WeChat fields. Tapping the phone must start a dial intent, and tapping the agreement
 * link must start its page. Picking another area in the position selector must change both the
 * area line and the phone number to that area's values.
 */
package net.dramenix.xiaoxiao.ui.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import net.dramenix.xiaoxiao.AppTest;
import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.ui.common.PositionSelectActivity;
import net.dramenix.xiaoxiao.ui.common.ServiceAgreementActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ContactUsActivityTest extends AppTest {

    @Test
    public void showsAreaAndNumbersDialsAndChangesArea() {
        // a user of its own, so the area chosen here stays out of the other tests
        logIn("13800000009");
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        // The area line and the phone are awaited in one condition, so the assertions below run
        // only once both have loaded.
        waitFor(() -> text(activity, R.id.text_position_display).equals("当前位置：北京市朝阳区")
                && text(activity, R.id.contact_us_phone).equals("4008001001"));
        assertEquals("800100101", text(activity, R.id.contact_us_qq));
        assertEquals("xiaoxiao_cy", text(activity, R.id.contact_us_wechat));

        click(activity, R.id.contact_us_phone_click_widget);
        // getNextStartedActivity hands out started intents in order and removes each one, so every
        // tap below is followed by reading exactly its own intent.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001001", dial.getDataString());

        click(activity, R.id.text_service_agreement_and_privacy_policy);
        assertEquals(ServiceAgreementActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        click(activity, R.id.text_position_display);
        Intent select = shadowOf(activity).getNextStartedActivity();
        // The selector is built from the captured intent, and its second row (index 1) is tapped;
        // the wait below shows the contact screen picking up that choice.
        PositionSelectActivity areas = Robolectric.buildActivity(PositionSelectActivity.class, select).setup().get();
        RecyclerView list = areas.findViewById(R.id.position_item_recycler_view);
        list.getChildAt(1).performClick();
        waitFor(() -> text(activity, R.id.text_position_display).equals("当前位置：北京市海淀区")
                && text(activity, R.id.contact_us_phone).equals("4008001002"));
    }
}
