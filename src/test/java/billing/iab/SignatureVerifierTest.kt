/*
 * Checks SignatureVerifier against a freshly generated 2048-bit RSA key. Data signed with
 * SHA1withRSA verifies, while altered data or an empty signature does not. With the key KeyKeeper
 * returns, the call is expected to throw IOException.
 */
package billing.iab

import android.util.Base64
import com.bo.fotoo.billing.KeyKeeper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.security.KeyPairGenerator
import java.security.Signature

@RunWith(RobolectricTestRunner::class)
class SignatureVerifierTest {

    @Test
    fun onlyDataSignedWithTheKeyVerifies() {
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
        // The public key is passed as Base64 of its encoded form, and the signature as Base64 too;
        // NO_WRAP keeps line breaks out of both.
        val key = Base64.encodeToString(pair.public.encoded, Base64.NO_WRAP)
        val data = """{"productId":"premium.remove.ads","purchaseToken":"t1"}"""
        val signature = Signature.getInstance("SHA1withRSA").run {
            initSign(pair.private)
            update(data.toByteArray())
            Base64.encodeToString(sign(), Base64.NO_WRAP)
        }

        assertTrue(SignatureVerifier.verify(key, data, signature))
        assertFalse(SignatureVerifier.verify(key, data.replace("t1", "t2"), signature))
        assertFalse(SignatureVerifier.verify(key, data, ""))
    }

    @Test(expected = IOException::class)
    fun theAppHoldsNoKeySoNothingVerifies() {
        SignatureVerifier.verify(KeyKeeper.getPurchaseBase64PublicKey(), "{}", "")
    }
}
