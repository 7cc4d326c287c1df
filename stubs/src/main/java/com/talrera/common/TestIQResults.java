// Stand-in for a class ImText uses and nobody defines: the answer to its group-create IQ (ImText reads nothing of it).
package com.talrera.common;

public class TestIQResults {
}
