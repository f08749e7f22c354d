/*
 * Reads the supplier, client and employee lists from the StubServer through their repositories,
 * and drives SupplierSelectBottomSheet on a bare Activity. Each callback stores the list in an
 * AtomicReference and throws on error; the static await sleeps and idles the main looper until the
 * reference is filled, and fails if it never is. The supplier test types a filter, lays out the
 * list so that rows exist, taps the only row, and checks that the picked supplier is handed on and
 * the sheet closes. The other test checks the fields that the first client and the second employee
 * carry.
 */
package com.galnotra.common.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.galnotra.common.R;
import com.galnotra.common.base.ApiResponse;
import com.galnotra.common.model.Client;
import com.galnotra.common.model.Employee;
import com.galnotra.common.model.Supplier;
import com.galnotra.common.repository.ClientRepository;
import com.galnotra.common.repository.EmployeeRepository;
import com.galnotra.common.repository.SupplierRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.StubServer;

/** The lists of the shop server as the repositories read them, and the pickers that show them. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /**
     * A plain Activity, used only as the context for the sheet.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.startForApp(RuntimeEnvironment.getApplication());
        activity = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void supplierPickerFiltersByNameAndHandsOnTheTappedOne() throws Exception {
        // Stays null until the repository answers, which is what await tests for.
        AtomicReference<List<Supplier>> suppliers = new AtomicReference<>();
        new SupplierRepository().getAllSuppliers(new SupplierRepository.SupplierCallback<List<Supplier>>() {
            @Override
            public void onSuccess(ApiResponse<List<Supplier>> response) {
                suppliers.set(response.getData());
            }

            @Override
            public void onError(String errorMessage) {
                // An error reply becomes an assertion failure in place of a silent null.
                throw new AssertionError(errorMessage);
            }
        });
        await(suppliers);
        AtomicReference<Supplier> picked = new AtomicReference<>();
        // picked::set is the selection callback, so the tapped supplier ends up in picked.
        SupplierSelectBottomSheet sheet = new SupplierSelectBottomSheet(activity, suppliers.get(), picked::set);
        sheet.show();
        ((EditText) sheet.findViewById(R.id.et_search_supplier)).setText("papel");
        RecyclerView list = sheet.findViewById(R.id.recycler_supplier);
        // Without measure and layout the RecyclerView creates no row views, and getChildAt(0)
        // would be null.
        list.measure(0, 0);
        list.layout(0, 0, 360, 640);
        assertEquals(1, list.getAdapter().getItemCount());
        // Tapping the only row hands its supplier to the callback and closes the sheet.
        list.getChildAt(0).performClick();
        // The supplier's EmpresaID is read as a String, while the client's below is an int.
        assertEquals("2", picked.get().getEmpresaID());
        assertEquals("Papelera del Sur S.A.", picked.get().getNombreES());
        assertEquals(false, sheet.isShowing());
    }

    @Test
    public void clientsAndEmployeesCarryTheFieldsTheSalesScreensRead() throws Exception {
        AtomicReference<List<Client>> clients = new AtomicReference<>();
        AtomicReference<List<Employee>> employees = new AtomicReference<>();
        new ClientRepository().getAllClients(new ClientRepository.ClientCallback<List<Client>>() {
            @Override
            public void onSuccess(ApiResponse<List<Client>> response) {
                clients.set(response.getData());
            }

            @Override
            public void onError(String errorMessage) {
                throw new AssertionError(errorMessage);
            }
        });
        new EmployeeRepository().getAllEmployeeNames(new EmployeeRepository.EmployeeCallback<ApiResponse<List<Employee>>>() {
            @Override
            public void onSuccess(ApiResponse<List<Employee>> response) {
                employees.set(response.getData());
            }

            @Override
            public void onError(String errorMessage) {
                throw new AssertionError(errorMessage);
            }
        });
        // Both requests were sent before waiting, and each reference is awaited in turn.
        await(clients);
        await(employees);
        Client first = clients.get().get(0);
        assertEquals(1, first.getEmpresaID());
        assertEquals("B12345674", first.getCif());
        assertEquals("Bar Pepe S.L.", first.getNombreES());
        // Index 1 is the second employee in the order the server returned.
        assertEquals("2", employees.get().get(1).getId());
        assertEquals("Luis", employees.get().get(1).getName());
    }

    /** Runs the main looper until the reply of the stub server has arrived. */
    static void await(AtomicReference<?> reply) throws InterruptedException {
        // At most 6000 × 10 ms, about 60 s, and the loop stops as soon as a reply is present.
        for (int i = 0; i < 6000 && reply.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test when the time ran out with no reply.
        assertEquals(true, reply.get() != null);
    }
}
