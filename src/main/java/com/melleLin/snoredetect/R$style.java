/*
 * Declares an empty final class with no fields or methods.
 */
package com.melleLin.snoredetect;

public final class R$style {
}
