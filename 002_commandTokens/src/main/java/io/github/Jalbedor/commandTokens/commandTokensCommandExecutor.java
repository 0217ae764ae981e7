/*
 * Handles the /tokens command: "help" prints usage, "check" lists the sender's count of each
 * token, and "use <name>" checks permission, matches the name to a key of the Tokens section and
 * reports the result code from the plugin's useToken. All data is read through the plugin passed
 * to the constructor.
 */
package io.github.Jalbedor.commandTokens;

import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class commandTokensCommandExecutor implements CommandExecutor{
	private final commandTokens plugin;
	
	public commandTokensCommandExecutor(commandTokens plugin){
		this.plugin = plugin;
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String Label, String[] args){
		if (cmd.getName().equalsIgnoreCase("tokens") && args.length>0){
			
			//check for help
			if (args[0].equalsIgnoreCase("help")){
				 plugin.printHelp(sender);
			} 
			//check for check
			else if (args[0].equalsIgnoreCase("check")){
				plugin.checkTokenStatus(sender, sender.getName());
			}
			//check for use
			else if (args[0].equalsIgnoreCase("use")){
				if(args.length>1){
					// Either the token's own node, such as commandTokens.kit, or the
					// commandTokens.* node allows use.
					if(commandTokens.perm.has(sender,"commandTokens."+args[1]) || commandTokens.perm.has(sender, "commandTokens.*")){
						//get an array with the names of all tokens
						Set<String> listOfTokens = plugin.tokens.getConfigurationSection("Tokens").getKeys(false);
				        String[] tokenList = listOfTokens.toArray(new String[listOfTokens.size()]);
				        //loop through the tokens
				        for (int c=0;c<tokenList.length;c++){
				        	//found requested command token
				        	if(args[1].equalsIgnoreCase(tokenList[c])){
				        		String playerName = sender.getName();
				        		String tokenName = tokenList[c];
				        		int check = plugin.useToken(playerName, tokenName);
				        		// Code 4 (useEconomy set to neither true nor false) gets no
				        		// message.
				        		if(check==1){
				        			double cost = plugin.tokens.getConfigurationSection("Tokens").getDouble(tokenName+".cost");
				        			sender.sendMessage(ChatColor.GOLD + "you have used a " + tokenName + "!");
				        			String useEconomy = plugin.config.getConfigurationSection("config").getString("useEconomy");
				        			if(useEconomy.equalsIgnoreCase("true")){
				        				sender.sendMessage(ChatColor.GREEN + "the token cost you " + ChatColor.RED + cost + ChatColor.GREEN + "!");
				        			}
				        		}
				        		if (check ==2){
				        			sender.sendMessage(ChatColor.RED + "you dont have any of these tokens!");
				        		}
				        		if(check ==3){
				        			sender.sendMessage(ChatColor.RED + "you can't afford this token!");
				        		}
				        	}
				        }
			        // Returns true even when no token matched, so an unknown token name gets no
			        // reply.
			        return true;
					} else {
						sender.sendMessage(ChatColor.RED + "you don't have permission to use this token!");
					}
				}
			}
			//unknown subcommand
			else {
				// Help is printed only when there are more than two arguments; otherwise nothing
				// is shown.
				if(args.length>2){
					plugin.printHelp(sender);
				}
			}
		}
        return true;
	}
}
