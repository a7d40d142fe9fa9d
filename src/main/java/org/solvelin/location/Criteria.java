package org.solvelin.location;

/**
 * Criteria that a location must meet; providers receive it and pass it on.
 */
public class Criteria {
}
