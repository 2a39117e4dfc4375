/*
 * Pins DigestUtil.encryptData to one fixed hex output for fixed inputs and a last argument of 2,
 * so any change to the key or cipher steps fails here.
 */
package app.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DigestUtilTest {

    /** E2EE login: D[SHA-256(E[K1](ESESS))](E[K1](ERND)) with K1 = SHA-256(secret), Blowfish; value computed independently. */
    @Test
    public void encryptDataMatchesIndependentBlowfishResult() {
        assertEquals("bc605eb5cead41c9", DigestUtil.encryptData("Passw0rd", "0123456789abcdef", "FEDCBA9876543210", 2));
    }
}
