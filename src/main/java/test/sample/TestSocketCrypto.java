/*
 * Declares an empty public class with no fields or methods.
 */
package test.sample;

public class TestSocketCrypto {
}
