/*
 * Declares an empty category model with no fields or methods.
 */
package com.elbevex.higo.model;

public class CategoryModel {
}
