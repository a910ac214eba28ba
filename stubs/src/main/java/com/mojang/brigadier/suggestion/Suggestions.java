// Stand-in for Brigadier's com.mojang.brigadier.suggestion.Suggestions (Brigadier cannot be had
// here): the completions offered.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> getList) {
}
