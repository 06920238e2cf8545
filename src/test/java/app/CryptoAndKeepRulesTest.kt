/*
 * Robolectric unit tests for helper functions. They cover AES encrypt and decrypt round trips
 * under a key-derivation mode, the MD5 and hex helpers, and package-name matching against a
 * KeepRules tree of package segments. Robolectric supplies the Android Base64 flags that the
 * crypto helpers take.
 */
package app

import android.util.Base64
import app.crypto.decrypt
import app.crypto.deriveKey
import app.crypto.encrypt
import app.crypto.md5
import app.crypto.toHexString
import app.keep.KeepRules
import app.keep.matchesPackage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CryptoAndKeepRulesTest {

    @Test
    fun aesRoundTripsAndTheKeyModeMatters() {
        // The mode (8) and the Base64 flag must match on both sides. The round trip proves only
        // that the pair is inverse for this mode.
        val secret = encrypt("hello cloud", "k3y", 8, Base64.NO_WRAP)
        assertNotEquals("hello cloud", secret)
        assertEquals("hello cloud", decrypt(secret, "k3y", 8, Base64.NO_WRAP))
        // another derivation mode makes another key: decrypting fails or gives other text
        val other = runCatching { decrypt(secret, "k3y", 16, Base64.NO_WRAP) }.getOrNull()
        assertNotEquals("hello cloud", other)
        // unknown modes use the salt alone, so the given key does not matter
        assertEquals(deriveKey(99, "a"), deriveKey(2, "b"))
    }

    @Test
    fun hashesAreLowercaseHex() {
        // Known digest of "abc", which also checks the output is 32 lower-case hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", md5("abc"))
        // Each byte gives two digits: 0 gives "00", -1 is read unsigned as "ff", and 16 gives "10"
        // with no digit dropped.
        assertEquals("00ff10", toHexString(byteArrayOf(0, -1, 16)))
        // Null input gives an empty string rather than throwing.
        assertEquals("", toHexString(null))
    }

    @Test
    fun keepRulesMatchExactPackagesAndWildcards() {
        val rules = KeepRules()
        // Builds the tree by hand: each segment becomes a child node, and the last node is marked
        // as a match end.
        fun add(vararg segments: String) {
            var node = rules.root
            segments.forEach { node = node.children.getOrPut(it) { KeepRules.Node() } }
            node.matches = true
        }
        add("com", "keep")           // com.keep.*Class only
        add("org", "deep", "**")     // org.deep and everything below
        add("net", "*")              // classes in any package one level below net

        assertTrue(matchesPackage("com.keep.Foo", rules))
        assertFalse(matchesPackage("com.keep.sub.Foo", rules))
        assertFalse(matchesPackage("com.Foo", rules))
        // The "**" segment matches any depth of packages below org.deep.
        assertTrue(matchesPackage("org.deep.a.b.c.Foo", rules))
        assertTrue(matchesPackage("net.one.Foo", rules))
        // A single "*" matches exactly one package segment, so two levels below net fail, and so
        // does a class directly in net.
        assertFalse(matchesPackage("net.one.two.Foo", rules))
        assertFalse(matchesPackage("net.Foo", rules))
        assertFalse(matchesPackage("other.Foo", rules))
    }
}
