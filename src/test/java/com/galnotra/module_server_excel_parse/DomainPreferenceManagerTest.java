/*
 * Checks that import defaults saved under one domain come back on load. Supplier and class are
 * matched by id against the lists passed in, another domain gets only defaults, and clearing a
 * domain brings its defaults back.
 */
package com.galnotra.module_server_excel_parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galnotra.common.model.Supplier;
import com.galnotra.module_server_excel_parse.model.GetClassSuccess;
import com.galnotra.module_server_excel_parse.model.PreprocessConfig;
import com.galnotra.module_server_excel_parse.view.SalesInputBottomSheet;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The import defaults of one server domain: saved, resolved against the lists of the day, cleared. */
@RunWith(RobolectricTestRunner.class)
public class DomainPreferenceManagerTest {

    @Test
    public void savesLoadsAgainstTheGivenListsAndClearsPerDomain() {
        Gson gson = new Gson();
        // Gson fills only the id fields: the suppliers carry ids 1 and 2, and the class carries id
        // 3.
        List<Supplier> suppliers = Arrays.asList(gson.fromJson("[{\"empresaID\":\"1\"},{\"empresaID\":\"2\"}]", Supplier[].class));
        List<GetClassSuccess.DataBean> classes = Arrays.asList(gson.fromJson("[{\"claseid\":\"3\"}]", GetClassSuccess.DataBean[].class));
        DomainPreferenceManager prefs = new DomainPreferenceManager(RuntimeEnvironment.getApplication());
        PreprocessConfig config = new PreprocessConfig();
        // The second supplier, id 2, is chosen so that the later sublist holding only id 1 no
        // longer contains it.
        config.setSelectedSupplier(suppliers.get(1));
        config.setSelectedClass(classes.get(0));
        config.setSelectProType(SalesInputBottomSheet.ProType.CODE_ONLY);
        config.setSalesRatio("1.35");
        config.setNumEndingRound(SalesInputBottomSheet.NumEndingRound.OPTION_ZERO_OR_FIVE);
        config.setAutoTranslateFlag(true);
        prefs.saveConfig("shopA", config);

        PreprocessConfig loaded = prefs.loadConfig("shopA", suppliers, classes);
        // assertSame shows that load returns the list's own objects, found by id, rather than
        // copies rebuilt from storage.
        assertSame(suppliers.get(1), loaded.getSelectedSupplier());
        assertSame(classes.get(0), loaded.getSelectedClass());
        // The ratio can also be read on its own for a domain.
        assertEquals("1.35", prefs.getSalesRatio("shopA"));
        assertEquals(SalesInputBottomSheet.NumEndingRound.OPTION_ZERO_OR_FIVE, loaded.getNumEndingRound());
        // The image flag was never set, so it loads as false.
        assertTrue(loaded.isAutoTranslateFlag() && !loaded.isSaveImageFlag());
        // a saved id that today's list lacks leaves the choice empty; another domain has only the defaults
        assertNull(prefs.loadConfig("shopA", suppliers.subList(0, 1), classes).getSelectedSupplier());
        assertEquals("1.00", prefs.getSalesRatio("shopB"));

        prefs.clearConfig("shopA");
        // After clearing, each field loads its default: no supplier or class, ratio 1.00, rounding
        // OPTION_NINE and translation off.
        PreprocessConfig cleared = prefs.loadConfig("shopA", suppliers, classes);
        assertNull(cleared.getSelectedSupplier());
        assertNull(cleared.getSelectedClass());
        assertEquals("1.00", cleared.getSalesRatio());
        assertEquals(SalesInputBottomSheet.NumEndingRound.OPTION_NINE, cleared.getNumEndingRound());
        assertEquals(false, cleared.isAutoTranslateFlag());
    }
}
