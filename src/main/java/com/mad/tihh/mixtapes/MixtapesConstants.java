/*
 * A final class with no fields or methods, so it carries no values.
 */
package com.mad.tihh.mixtapes;

public final class MixtapesConstants {

}
