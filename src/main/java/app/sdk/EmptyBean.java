/*
 * Declares a public class with no fields or methods.
 */
package app.sdk;

public class EmptyBean {
}
