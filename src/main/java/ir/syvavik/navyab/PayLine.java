/*
 * Declares PayLine, a public class with no fields or methods.
 */
package ir.syvavik.navyab;

public class PayLine {
}
