/*
 * Checks the LoveSmileyPack that the Application returns as its config against the app's
 * resources. It covers how each pack's drawable ids come from the comma-separated names in its
 * string resource, where the events page sits, which page ends a group, and which pages get a
 * generated text picture. setUp takes the pack from the same Application before each test.
 */
package com.obrara.whatslov.app;

import com.obrara.drawautosizedtext.TextBitmapResult;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoveSmileyPackTest extends AppTest {

    private LoveSmileyPack pack;

    @Before
    public void setUp() {
        pack = (LoveSmileyPack) app().getAppConfig();
    }

    /**
     * getIdentifier returns 0 when no drawable has that name, so an unknown name in a pack string
     * shows up as an expected id of 0 in the failure.
     */
    private int id(String name) {
        return app().getResources().getIdentifier(name, "drawable", app().getPackageName());
    }

    @Test
    public void packsAreLoadedFromTheStringResourcesAfterTwoLeadingPages() {
        assertEquals(LoveSmileyPack.packNameIds.length, pack.getPackDrawableIds().size());
        for (int i = 0; i < LoveSmileyPack.packNameIds.length; i++) {
            // Each string resource lists drawable names separated by commas, so "a,b" must give
            // the two ids in that order; the ids are compared by index.
            List<String> names = Arrays.asList(app().getString(LoveSmileyPack.packNameIds[i]).split(","));
            List<Integer> ids = pack.getPackDrawableIds().get(i);
            assertEquals(names.size(), ids.size());
            for (int j = 0; j < names.size(); j++) {
                assertEquals(names.get(j), id(names.get(j)), (int) ids.get(j));
            }
        }
        // There are two more icons than packs, one for each of the two leading pages before pack
        // 0.
        assertEquals(LoveSmileyPack.packNameIds.length + 2, pack.getPackIconIds().length);
    }

    @Test
    public void eventIndicesPointIntoTheEventsPack() {
        // Start, end and offset are all 9, so the events take up the single page 9.
        assertEquals(9, pack.getEventsStart());
        assertEquals(9, pack.getEventsEnd());
        assertEquals(9, pack.getEventsOffset());
        List<String> events = Arrays.asList(app().getString(R.string.events).split(","));
        assertEquals(events.indexOf("heart_custom_valentine_1"), pack.indexOfValentine());
        assertEquals(events.indexOf("pk_mothersday_22"), pack.indexOfMothersday());
        assertEquals(events.indexOf("custo_carnaval_1"), pack.indexOfCarnaval());
        // indexOf returns -1 for a missing name, so this check keeps the valentine equality above
        // from passing as -1 against -1.
        assertTrue(pack.indexOfValentine() >= 0);
    }

    @Test
    public void aGroupEndsOnTheLastStickerOfTheGroupedPacks() {
        int smileyLast = pack.getPackDrawableIds().get(0).size() - 1;
        int heartLast = pack.getPackDrawableIds().get(9).size() - 1;
        // page 2 is the smiley pack, page 11 the heart pack
        assertTrue(pack.isLastOfGroup(false, false, 2, smileyLast));
        assertFalse(pack.isLastOfGroup(false, false, 2, smileyLast - 1));
        // The asserts pin the two flags down: with the first flag set, page 2 still ends a group
        // but page 11 does not, and the second flag alone makes page 2 no group end.
        assertTrue(pack.isLastOfGroup(true, false, 2, smileyLast));
        assertTrue(pack.isLastOfGroup(false, false, 11, heartLast));
        assertFalse(pack.isLastOfGroup(true, false, 11, heartLast));
        assertFalse(pack.isLastOfGroup(false, true, 2, smileyLast));
        // Page p shows pack p - 2, which is why page 5 is checked with the size of pack 3.
        assertFalse(pack.isLastOfGroup(false, false, 5, pack.getPackDrawableIds().get(3).size() - 1));
    }

    @Test
    public void onlyTheCustosAndEventsPagesAreBuilt() {
        // Page 6 is the custos text page and page 9 the events page; every other page gives null,
        // meaning no generated picture.
        TextBitmapResult custos = pack.buildPage(app(), 6);
        assertNotNull(custos);
        assertTrue(custos.getTextSize() > 4);
        assertTrue(custos.getBitmap().getWidth() > 0);
        assertNotNull(pack.buildPage(app(), 9));
        for (int page : new int[]{0, 1, 2, 5, 7, 8, 10, 15}) {
            assertNull("page " + page, pack.buildPage(app(), page));
        }
    }

    @Test
    public void coupleCustom0GetsItsText() {
        // A drawable with custom text gets a picture with at least one line, and one without, such
        // as heart_35, gives null.
        TextBitmapResult result = pack.buildCustomPage(app(), app().getResources(), R.drawable.couple_custom_0);
        assertNotNull(result);
        assertTrue(result.getLineCount() >= 1);
        assertNull(pack.buildCustomPage(app(), app().getResources(), R.drawable.heart_35));
    }
}
