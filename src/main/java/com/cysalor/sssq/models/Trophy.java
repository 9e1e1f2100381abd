/*
 * Empty model class with no fields; WSUser keeps a list of these.
 */
package com.cysalor.sssq.models;

public class Trophy {
}
