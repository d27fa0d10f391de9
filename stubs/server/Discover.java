package server;

class Discover {
    static void register() {
    }
}
