/*
 * Callback through which a host receives the number of the chosen module.
 */
package br.com.jalrolia.stx2436.fragments;

public interface ModuleSelectListener {
    void selectModule(int moduleNumber);
}
