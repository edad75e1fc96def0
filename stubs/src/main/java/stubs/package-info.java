/** Stand-ins for the outside parts the program talks to; see the README. */
package stubs;
