package br.com.jalrolia.stx2436.fragments;

/**
 * Deferred selection of one device address, run later against the owning scan fragment.
 */
class ConnectRunnable implements Runnable {

    final DeviceScanFragment owner;
    final String address;

    ConnectRunnable(DeviceScanFragment dscan, String address) {
        owner = dscan;
        this.address = address;
    }

    @Override
    public void run() {
        // An empty address is treated as no selection and nothing happens; a null listener also
        // skips the call.
        if (!address.equals("") && owner.listener != null) {
            owner.listener.onAddressSelected(address);
            // Runs only after the listener has been told, so the selection is passed on before
            // this step on the activity's fragment manager.
            owner.getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
