package server;

class Auctions {
    static void register() {
    }
}
