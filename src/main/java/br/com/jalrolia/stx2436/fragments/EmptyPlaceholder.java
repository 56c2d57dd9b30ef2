/*
 * Declares an empty package-private class with no members or behaviour.
 */
package br.com.jalrolia.stx2436.fragments;

class EmptyPlaceholder  {
}
