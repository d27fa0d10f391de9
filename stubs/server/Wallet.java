package server;

class Wallet {
    static void register() {
    }
}
