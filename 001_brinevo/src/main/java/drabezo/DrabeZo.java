/*
 * Explores every interleaving of a small key-exchange protocol between Alice, Bob and an intruder,
 * the Verifier, which may read and redirect traffic sent to it, using a depth-first search. All
 * parties share one static single-slot channel, Internet. simulate alternates between an intruder
 * turn and a principal turn, and before each branch it clones the moving party and restores the
 * channel from a snapshot, so sibling branches start alike. A run ends on a principals' turn in
 * which none can move, and it then checks whether a principal shares a key with its believed
 * partner that the intruder has learned. The first fooled run stops the search.
 */
package drabezo;

/**
 * Checking the Needham-Schroeder protocol for <i>sat</i>.
 */
public class DrabeZo {

    enum Destinations { ALICE, BOB, VERIFIER, NONE }
    enum Signatures { SIGNATURE_A, SIGNATURE_B, SIGNATURE_V, NONE }
    enum RandomNumbers { NONCE_A, KEY_A, NONCE_B, KEY_B, NONCE_V, KEY_V, NONE }

    /**
     * One message in the channel, with each unused field set to NONE; a message with all four
     * fields NONE is the empty channel, which lets a principal send. Every field is an enum
     * reference, so the field copy made by clone gives an independent message.
     */
    static class Message implements Cloneable {
        private Destinations destination = Destinations.NONE;
        private Signatures signature = Signatures.NONE;
        private RandomNumbers nonce = RandomNumbers.NONE;
        private RandomNumbers newKey = RandomNumbers.NONE;
        public Message() {
        }
        private boolean isEmpty() {
            return destination == Destinations.NONE
                    && signature == Signatures.NONE
                    && nonce == RandomNumbers.NONE
                    && newKey == RandomNumbers.NONE;

        }
        public void set(Destinations to, Signatures sig, RandomNumbers nonceValue, RandomNumbers keyValue) {
            destination = to;
            signature = sig;
            nonce = nonceValue;
            newKey = keyValue;
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }
    /**
     * The single channel that every guard and move reads and writes; simulate reassigns it to a
     * fresh copy of its snapshot before each branch.
     */
    static Message Internet = new Message();

    // All of the (semantics of the) code below is heavily dependent on the scenario
    // specified in the main routine.

    static class Alice implements Cloneable {
        /**
         * Protocol step: 0 idle, 1 opened and waiting for a reply, 2 replied with its own key and
         * waiting for confirmation, 3 done. Every move raises it, so each run is finite.
         */
        int state = 0;

        // Constants
        Destinations me = Destinations.ALICE;
        Destinations other = Destinations.BOB;
        Signatures mySignature = Signatures.SIGNATURE_A;
        RandomNumbers knowsKey = RandomNumbers.KEY_A;
        RandomNumbers knowsNonce = RandomNumbers.NONCE_A;

        // Variables
        RandomNumbers storedKey = RandomNumbers.NONE;
        /**
         * The partner Alice thinks she talks to: the chosen recipient when she opens, or, when she
         * answers, VERIFIER if the opening was signed by the verifier and Bob otherwise.
         */
        Destinations believedDestination = Destinations.NONE;

        /**
         * Only one message can be in flight, so sending needs an empty channel as well as the idle
         * state.
         */
        public boolean canSend() {
            return Internet.isEmpty() && state == 0;
        }
        public boolean canRead() {
            // Each state has its own acceptance rule: idle accepts a message signed by someone
            // else that carries Bob's or the verifier's nonce, state 1 accepts the reply echoing
            // her nonce, and state 2 accepts the confirmation carrying the key she handed out. For
            // example, SIGNATURE_B with NONCE_B passes in state 0, but SIGNATURE_A or an unsigned
            // message does not.
            return Internet.destination == me && (
                   (state == 0 && Internet.signature != mySignature && Internet.signature != Signatures.NONE
                           && (Internet.nonce == RandomNumbers.NONCE_B || Internet.nonce == RandomNumbers.NONCE_V)
                   )
                    || (state == 1 && knowsNonce == Internet.nonce)
                    || (state == 2 && storedKey == Internet.newKey)
                    );
        }

        /**
         * Opens with her signature and nonce but no key; the destination chosen here later
         * addresses the confirmation.
         */
        public void send(Destinations to) {
            state = 1;
            Internet.set(to, mySignature, knowsNonce, RandomNumbers.NONE);
            believedDestination = to;
        }
        public void read() {
            if (state == 0) {
                // Identity is taken from the signature alone, not from whoever redirected the
                // message.
                if (Internet.signature == Signatures.SIGNATURE_V) believedDestination = Destinations.VERIFIER;
                else believedDestination = other;
                Internet.destination = believedDestination;
                // The incoming nonce stays in the message so the opener's state-1 guard can match
                // it; once the signature is NONE, no idle guard accepts this reply.
                Internet.signature = Signatures.NONE;
                storedKey = knowsKey;
                Internet.newKey = storedKey;
                state = 2;
            } else if (state == 1) {
                state = 3;
                // Adopts the responder's key and sends it, unsigned and without a nonce, to the
                // believed partner; if that partner is VERIFIER, sniffs can record the key.
                storedKey = Internet.newKey;
                Internet.set(believedDestination, Signatures.NONE, RandomNumbers.NONE, storedKey);
            } else {
                // Only state 2 arrives here; the confirmation stays in the channel, so no one can
                // send afterwards.
                state = 3;
            }
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    /**
     * Alice's mirror with the roles swapped, assuming Alice as partner when an opening is not
     * signed by the verifier.
     */
    static class Bob implements Cloneable {
        int state = 0;

        // Constants
        Destinations me = Destinations.BOB;
        Destinations other = Destinations.ALICE;
        Signatures mySignature = Signatures.SIGNATURE_B;
        RandomNumbers knowsKey = RandomNumbers.KEY_B;
        RandomNumbers knowsNonce = RandomNumbers.NONCE_B;

        // Variables
        RandomNumbers storedKey = RandomNumbers.NONE;
        Destinations believedDestination = Destinations.NONE;

        public boolean canSend() {
            return Internet.isEmpty() && state == 0;

        }
        public boolean canRead() {
            return Internet.destination == me && (
                    (state == 0 && Internet.signature != mySignature && Internet.signature != Signatures.NONE
                            && (Internet.nonce == RandomNumbers.NONCE_A || Internet.nonce == RandomNumbers.NONCE_V)
                    )
                    || (state == 1 && knowsNonce == Internet.nonce)
                    || (state == 2 && storedKey == Internet.newKey)
                    );
        }

        public void send(Destinations to) {
            state = 1;
            Internet.set(to, mySignature, knowsNonce, RandomNumbers.NONE);
            believedDestination = to;
        }
        public void read() {
            if (state == 0) {
                if (Internet.signature == Signatures.SIGNATURE_V) believedDestination = Destinations.VERIFIER;
                else believedDestination = other;
                Internet.destination = believedDestination;
                Internet.signature = Signatures.NONE;
                storedKey = knowsKey;
                Internet.newKey = storedKey;
                state = 2;
            } else if (state == 1) {
                state = 3;
                storedKey = Internet.newKey;
                Internet.set(believedDestination, Signatures.NONE, RandomNumbers.NONE, storedKey);
            } else {
                state = 3;
            }
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    /**
     * The intruder learns a key only from a message addressed to it, and it can redirect such a
     * message but not change its contents.
     */
    static class Verifier implements Cloneable {
        int state = 0;

        // Variables
        boolean knowsKeyA = false;
        boolean knowsKeyB = false;
        boolean knowsKeyV = true;

        public void sniffs() {
            if (Internet.destination == Destinations.VERIFIER && Internet.newKey == RandomNumbers.KEY_A) knowsKeyA = true;
            if (Internet.destination == Destinations.VERIFIER && Internet.newKey == RandomNumbers.KEY_B) knowsKeyB = true;
        }
        public void deviatesToA() {
            // Has no effect unless the message is addressed to the verifier; in that case this
            // branch repeats the idle one.
            if (Internet.destination == Destinations.VERIFIER) Internet.destination = Destinations.ALICE;
        }
        public void deviatesToB() {
            if (Internet.destination == Destinations.VERIFIER) Internet.destination = Destinations.BOB;
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    /**
     * @param args the command line arguments are ignored
     * @throws CloneNotSupportedException  the <code>clone</code> method is unsupported
     *                                     by one of the objects being cloned
     */
    public static void main(String[] args) throws CloneNotSupportedException {
        Alice alice = new Alice();
        Bob bob = new Bob();
        Verifier verif = new Verifier();
        // Starts from the empty channel, with the principals moving first.
        simulate(alice, bob, verif, false, Internet, 1);
    }

    /**
     * Determines whether the local Needham-Schroeder protocol is secure.
     * @param alice     Alice object
     * @param bob       Bob object
     * @param verif     Verifier object
     * @param active    <code>true</code> if it is the verifier's turn;
     *                  <code>false</code> otherwise
     * @param net       a copy of the internet
     * @param depth     the number of moves made by Alice and Bob so far, plus one
     * @return          <code>false</code> if some principal was fooled;
     *                  <code>true</code> otherwise
     * @throws CloneNotSupportedException  the <code>clone</code> method is unsupported
     *                                     by one of the objects being cloned
     */
    public static boolean simulate(Alice alice, Bob bob, Verifier verif, boolean active, Message net, int depth) throws CloneNotSupportedException {
        boolean result = true;
        String communication = "";
        // The search ends only on a principal turn with no enabled move; an intruder turn always
        // continues, because a redirect can enable a read.
        if (!alice.canRead() && !alice.canSend() && !bob.canRead() && !bob.canSend() && !active) {
            // A principal is fooled when it believes it talks to its partner but the verifier
            // knows the key it holds. Example: Alice sends to VERIFIER, it is redirected to Bob,
            // Bob answers believing ALICE with KEY_B, Alice sends KEY_B to VERIFIER, sniffing sets
            // knowsKeyB, and nobody can move, so Bob is reported fooled.
            if (alice.believedDestination == Destinations.BOB) {
                if (alice.storedKey == RandomNumbers.KEY_A && verif.knowsKeyA) {System.out.println("Alice was fooled ..."); result = false;}
                else if (alice.storedKey == RandomNumbers.KEY_B && verif.knowsKeyB) {System.out.println("Alice was fooled ..."); result = false;}
            }
            if (bob.believedDestination == Destinations.ALICE) {
                if (bob.storedKey == RandomNumbers.KEY_A && verif.knowsKeyA) {System.out.println("Bob was fooled ..."); result = false;}
                else if (bob.storedKey == RandomNumbers.KEY_B && verif.knowsKeyB) {System.out.println("Bob was fooled ..."); result = false;}
            }
            // Printed at each terminal run that passes, so it can appear many times.
            if (result) System.out.println("Nobody was fooled ...");
        } else if (active) {
            // Sniffing works on a clone, so knowledge gained in one branch stays out of its sibling
            // branches.
            verif = (Verifier) verif.clone();
            // Sniffing happens before the choice, so all three options below share the key learned
            // from the current message.
            verif.sniffs();
            Internet = (Message) net.clone();
            communication = "Verifier does nothing (except sniffing) ...";
            result = simulate(alice, bob, verif, !active, Internet, depth);

            // Later options are tried only while every run so far passed; the first failure is
            // returned at once.
            if (result) {
                Internet = (Message) net.clone();
                verif.deviatesToA();
                communication = "Verifier deviates to Alice ...";
                result = simulate(alice, bob, verif, !active, Internet, depth);

                if (result) {
                    Internet = (Message) net.clone();
                    verif.deviatesToB();
                    communication = "Verifier deviates to Bob ...";
                    result = simulate(alice, bob, verif, !active, Internet, depth);

                    Internet = (Message) net.clone();
                }
            }
        } else {
            // Moves are tried in a fixed order, each on a clone of the mover so the original still
            // serves later guards; verif passes unchanged because principal moves never touch it.
            if (alice.canRead()) {
                Internet = (Message) net.clone();
                Alice aliceCopy = (Alice)alice.clone();
                aliceCopy.read();
                communication = "Alice reads ...";
                result = simulate(aliceCopy, bob, verif, !active, Internet, depth + 1);
                // Restores the channel, as the guards below read it.
                Internet = (Message) net.clone();
            }
            if (result && alice.canSend()) {
                Internet = (Message) net.clone();
                Alice aliceCopy = (Alice)alice.clone();
                // Both recipients are tried, the partner and the verifier, whose redirect makes
                // the fooling run reachable.
                aliceCopy.send(Destinations.BOB);
                communication = "Alice sends to Bob ...";
                result = simulate(aliceCopy, bob, verif, !active, Internet, depth + 1);

                if (result) {
                    Internet = (Message) net.clone();
                    aliceCopy = (Alice)alice.clone();
                    aliceCopy.send(Destinations.VERIFIER);
                    communication = "Alice sends to Verifier ...";
                    result = simulate(aliceCopy, bob, verif, !active, Internet, depth + 1);
                }
                Internet = (Message) net.clone();
            }
            if (result && bob.canRead()) {
                Internet = (Message) net.clone();
                Bob bobCopy = (Bob)bob.clone();
                bobCopy.read();
                communication = "Bob reads ...";
                result = simulate(alice, bobCopy, verif, !active, Internet, depth + 1);
                Internet = (Message) net.clone();
            }
            if (result && bob.canSend()) {
                Internet = (Message) net.clone();
                Bob bobCopy = (Bob)bob.clone();
                bobCopy.send(Destinations.ALICE);
                communication = "Bob sends to Alice ...";
                result = simulate(alice, bobCopy, verif, !active, Internet, depth + 1);

                if (result) {
                    Internet = (Message) net.clone();
                    bobCopy = (Bob)bob.clone();
                    bobCopy.send(Destinations.VERIFIER);
                    communication = "Bob sends to Verifier ...";
                    result = simulate(alice, bobCopy, verif, !active, Internet, depth + 1);
                }
            }
        }
        // Each level on the failing path prints its own move as the recursion unwinds, so the
        // trace appears last move first.
        if (!result) System.out.println(communication);
        return result;
    }
}
