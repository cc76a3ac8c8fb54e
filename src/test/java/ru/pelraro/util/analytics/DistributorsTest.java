/*
 * Checks that Distributors.findMatching returns, from a list, the Distributor whose build info
 * brand equals this device's Build.BRAND.
 */
package ru.pelraro.util.analytics;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import ru.pelraro.logic.content.Distributor;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DistributorsTest {

    @Test
    public void theDistributorWhoseBuildInfoMatchesThisDeviceIsFound() {
        // Appending "x" means this brand can never equal Build.BRAND. This entry comes first, so a
        // search that just took the first entry would fail.
        Distributor other = new Distributor("other", Distributor.BuildInfo.builder().setBrand(Build.BRAND + "x").build(),
                Collections.<Distributor.Variable>emptyList());
        Distributor matching = new Distributor("matching", Distributor.BuildInfo.builder().setBrand(Build.BRAND).build(),
                Collections.<Distributor.Variable>emptyList());

        assertEquals(matching, Distributors.findMatching(Arrays.asList(other, matching)));
    }
}
