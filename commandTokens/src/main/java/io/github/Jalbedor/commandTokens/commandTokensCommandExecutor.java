package io.github.Jalbedor.commandTokens;

import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class commandTokensCommandExecutor implements CommandExecutor {
	private final commandTokens plugin;
	
	public commandTokensCommandExecutor(commandTokens plugin){
		this.plugin = plugin;
	}
	
	/**
	 * Always returning true stops Bukkit from printing plugin.yml usage, so one or two
	 * unrecognised arguments produce no reply.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String Label, String[] args){
		//make sure we have a command /tokens with at least one argument
		if (cmd.getName().equalsIgnoreCase("tokens") && args.length > 0){
			
			//output help with /tokens help
			if (args[0].equalsIgnoreCase("help")){
				plugin.printHelp(sender);
				
			//output name of tokens and quantity with /tokens check
			} else if (args[0].equalsIgnoreCase("check")){
				
				plugin.checkTokenStatus(sender, sender.getName());
				
			//use a token with /tokens use
			} else if (args[0].equalsIgnoreCase("use")){
				if (args.length > 1){
					//if can use token dependent on users permission node commandTokens.[name of token] or commandTokens.* for all token access
					if (commandTokens.perm.has(sender, "commandTokens." + args[1]) || commandTokens.perm.has(sender, "commandTokens.*")){
					
						//pull our tokens from our tokens config
						Set<String> listOfTokens = plugin.tokens.getConfigurationSection("Tokens").getKeys(false);
				        String[] tokenList = listOfTokens.toArray(new String[listOfTokens.size()]);
				        
				        //loop through each token and check if it was meant for and trigger use token function first checking for quantity
						for (int c = 0; c < tokenList.length; c++){
							// The match ignores case, but the token name passed on is the config
							// key's spelling. The permission node uses args[1] as typed.
							if (args[1].equalsIgnoreCase(tokenList[c])){
								String playerName = sender.getName();
								String tokenName = tokenList[c];
								// useToken has already dispatched commands and charged money
								// before any message below is sent.
								int check = plugin.useToken(playerName, tokenName);
								
								//1 = completed
								if (check == 1){
									//get the cost of the token
									double cost = plugin.tokens.getConfigurationSection("Tokens").getDouble(tokenName + ".cost");
									
									//output token was used
									sender.sendMessage(ChatColor.GOLD + "you have used a " + tokenName + "!");
									
									// The cost is read again after use and is reported only when
									// the economy is on.
									String useEconomy = plugin.config.getConfigurationSection("config").getString("useEconomy");
									//if using economy, tell user how much token cost
									if(useEconomy.equalsIgnoreCase("true")){
										sender.sendMessage(ChatColor.GREEN + "the token cost you " + ChatColor.RED + cost + ChatColor.GREEN + "!");
									}
								}
								
								//2 = no tokens of this kind
								if (check == 2){
									sender.sendMessage(ChatColor.RED + "you dont have any of these tokens!");
								}
								
								//3 = can't afford token immediately
								if (check == 3){
									sender.sendMessage(ChatColor.RED + "you can't afford this token!");
								}
								
								//5 = can't use this token again
								if (check == 5){
									sender.sendMessage(ChatColor.RED + "sorry, this token was only good for one use!");
								}
							}
						}
					} else {
						sender.sendMessage(ChatColor.RED + "you don't have permission to use this token!");
					}
				}
			} else {
				//output help with /tokens arg > 2 
				if (args.length > 2){
					// Help is printed only for unknown subcommands with more than two arguments.
					plugin.printHelp(sender);
					
				}
			}
		}
		return true;
	}
}
