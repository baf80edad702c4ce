/*
 * Checks a purchase signature. It decodes a Base64 X.509 RSA public key, then decodes the Base64
 * signature, then verifies that signature over the signed data's bytes with SHA1withRSA.
 */
package billing.iab

import android.util.Base64
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/** Checks a purchase's data against its RSA signature and the app's public key. */
object SignatureVerifier {

    @JvmStatic
    @Throws(IOException::class)
    fun verify(base64PublicKey: String, signedData: String, signature: String): Boolean {
        // A key that won't decode or parse is thrown as IOException, so callers can tell a broken
        // key apart from a purchase that merely fails the check.
        val key = try {
            KeyFactory.getInstance("RSA")
                .generatePublic(X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)))
        } catch (e: GeneralSecurityException) {
            throw IOException("invalid public key", e)
        } catch (e: IllegalArgumentException) {
            throw IOException("invalid public key", e)
        }
        val signatureBytes = try {
            Base64.decode(signature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            // A signature that is not valid Base64 is just a failed check, not an error.
            return false
        }
        return try {
            Signature.getInstance("SHA1withRSA").run {
                initVerify(key)
                // Kotlin's toByteArray encodes the string as UTF-8.
                update(signedData.toByteArray())
                verify(signatureBytes)
            }
        } catch (e: GeneralSecurityException) {
            false
        }
    }
}
