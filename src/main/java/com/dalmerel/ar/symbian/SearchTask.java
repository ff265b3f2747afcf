package com.dalmerel.ar.symbian;

/**
 * A <code>Runnable</code> class that takes the UPC code from the user and sends
 * it to the server.
 */
final class SearchTask implements Runnable {

    //The searching screen
    private InputCanvas owner = null;

    SearchTask(InputCanvas owner) {
        this.owner = owner;
    }

    //Run the search and show its result
    public final void run() {
        // The searching flag is held only for the duration of the network call, and a failure
        // left by an earlier search is cleared.
        InputCanvas.setSearching(owner, true);
        InputCanvas.setFailed(owner, false);
        // Stays empty if the request fails.
        String response = "";

        //Query the gateway with the entered barcode
        try {
            response = HttpClient.httpGet(
                "http://gateway.example/ar_gateway/?vsid=java1234567890&type=json&search_type=1&webitemnum=0&itemnum=1&barcode="
                + InputCanvas.getInputText());
        } catch (Exception e) {
            // On failure only the owner is repainted, and no result screen is shown.
            InputCanvas.setFailed(owner, true);
        }

        InputCanvas.setSearching(owner, false);

        if (InputCanvas.isFailed(owner)) {
            owner.repaint();
        } else {
            //Display result screen
            Index.showSearchScreen(response, owner);
        }
    }
}
