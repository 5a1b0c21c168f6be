package com.obtevan.client.license;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import standin.LicenseApiStandIn;

/** The test JVM's OBTEVAN_API_URL (set in the build) points at port 18930 of this machine. */
class ClientLicenseCheckerTest {

    @Test
    void refusingApiMakesThePreservedLicenseInvalid() throws Exception {
        HttpServer api = LicenseApiStandIn.start(18930);
        try {
            ClientLicenseChecker.CheckResult result = ClientLicenseChecker.check("server-id").get(20, TimeUnit.SECONDS);
            assertEquals(new ClientLicenseChecker.CheckResult(false, 0), result);
        } finally {
            api.stop(0);
        }
        // With no server id, nothing is asked
        assertEquals(new ClientLicenseChecker.CheckResult(true, -1), ClientLicenseChecker.check("").get());
    }
}
