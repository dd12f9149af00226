/** Stand-in example hosts: one short main per port that plays the host's part (see README). */
package examplehost;
